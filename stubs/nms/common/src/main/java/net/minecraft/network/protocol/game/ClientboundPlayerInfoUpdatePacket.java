// Stand-in for the server's ClientboundPlayerInfoUpdatePacket: tab list entries of players.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.RemoteChatSession;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public final class ClientboundPlayerInfoUpdatePacket implements ClientboundPacket {
    private final EnumSet<Action> actions;
    private final List<Entry> entries;

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, List<Entry> entries) {
        this.actions = actions;
        this.entries = entries;
    }

    /**
     * Entries get only each player's id and profile, with fixed listed, zero latency, survival, no
     * display name and no chat session, whereas the server reads these from the player.
     */
    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this(actions, players.stream().map(p -> new Entry(p.getUUID(), p.getGameProfile(), true, 0, GameType.SURVIVAL, null, true, 0, null)).toList());
    }

    public EnumSet<Action> actions() { return actions; }

    public List<Entry> entries() { return entries; }

    public enum Action { ADD_PLAYER, INITIALIZE_CHAT, UPDATE_GAME_MODE, UPDATE_LISTED, UPDATE_LATENCY, UPDATE_DISPLAY_NAME, UPDATE_LIST_ORDER, UPDATE_HAT }

    public record Entry(UUID profileId, GameProfile profile, boolean listed, int latency, GameType gameMode, Component displayName, boolean showHat, int listOrder, RemoteChatSession.Data chatSession) {
        public Entry(UUID profileId, GameProfile profile, boolean listed, int latency, GameType gameMode, Component displayName, int listOrder, RemoteChatSession.Data chatSession) {
            this(profileId, profile, listed, latency, gameMode, displayName, true, listOrder, chatSession);
        }

        public Entry(UUID profileId, GameProfile profile, boolean listed, int latency, GameType gameMode, Component displayName, RemoteChatSession.Data chatSession) {
            this(profileId, profile, listed, latency, gameMode, displayName, true, 0, chatSession);
        }
    }
}
