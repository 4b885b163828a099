// Stand-in for the server's ClientboundSetPlayerTeamPacket before 1.21.5 (visibility and collision rule by name): adds, changes or removes a team or its players.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;

public final class ClientboundSetPlayerTeamPacket implements ClientboundPacket {
    private final String name;
    private final int method;
    private final Optional<Parameters> parameters;
    private final Collection<String> players;

    /**
     * The server's constructor is private and copies the players into an immutable list; this
     * stub's constructor is public and keeps the collection it is given.
     */
    public ClientboundSetPlayerTeamPacket(String name, int method, Optional<Parameters> parameters, Collection<String> players) {
        this.name = name;
        this.method = method;
        this.parameters = parameters;
        this.players = players;
    }

    public String getName() { return name; }

    public Optional<Parameters> getParameters() { return parameters; }

    public Collection<String> getPlayers() { return players; }

    public Action getTeamAction() { return method == 0 ? Action.ADD : method == 1 ? Action.REMOVE : null; }

    public Action getPlayerAction() { return method == 3 ? Action.ADD : method == 4 ? Action.REMOVE : null; }

    public enum Action { ADD, REMOVE }

    public record Parameters(Component displayName, Component playerPrefix, Component playerSuffix, String nametagVisibility, String collisionRule, ChatFormatting color, int options) {
        public Component getDisplayName() { return displayName; }

        public Component getPlayerPrefix() { return playerPrefix; }

        public Component getPlayerSuffix() { return playerSuffix; }

        public String getNametagVisibility() { return nametagVisibility; }

        public String getCollisionRule() { return collisionRule; }

        public ChatFormatting getColor() { return color; }

        public int getOptions() { return options; }
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundSetPlayerTeamPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override public ClientboundSetPlayerTeamPacket decode(RegistryFriendlyByteBuf buffer) {
            String name = buffer.readUtf();
            int method = buffer.readByte();
            Optional<Parameters> parameters = Optional.empty();
            if (method == 0 || method == 2) {
                Component displayName = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer);
                int options = buffer.readByte();
                String visibility = buffer.readUtf();
                String collision = buffer.readUtf();
                ChatFormatting color = buffer.readEnum(ChatFormatting.class);
                Component prefix = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer);
                Component suffix = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer);
                parameters = Optional.of(new Parameters(displayName, prefix, suffix, visibility, collision, color, options));
            }
            List<String> players = new ArrayList<>();
            if (method == 0 || method == 3 || method == 4) {
                int size = buffer.<Integer>readValue();
                for (int i = 0; i < size; i++) players.add(buffer.readUtf());
            }
            return new ClientboundSetPlayerTeamPacket(name, method, parameters, players);
        }

        // Unlike the server's packet, which writes itself to the buffer, this stub only decodes,
        // and encoding throws.
        @Override public void encode(RegistryFriendlyByteBuf buffer, ClientboundSetPlayerTeamPacket packet) { throw new UnsupportedOperationException(); }
    };
}
