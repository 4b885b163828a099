// Stand-in for the server's Team: name-tag visibility and collision rules of a team.
package net.minecraft.world.scores;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Unlike the server's Team, the Visibility and CollisionRule constants here carry no serialized
 * name or id.
 */
public abstract class Team {
    public enum Visibility {
        ALWAYS, NEVER, HIDE_FOR_OTHER_TEAMS, HIDE_FOR_OWN_TEAM;

        public static final StreamCodec<FriendlyByteBuf, Visibility> STREAM_CODEC = Team.enumCodec(Visibility.class);
    }

    public enum CollisionRule {
        ALWAYS, NEVER, PUSH_OTHER_TEAMS, PUSH_OWN_TEAM;

        public static final StreamCodec<FriendlyByteBuf, CollisionRule> STREAM_CODEC = Team.enumCodec(CollisionRule.class);
    }

    static <E extends Enum<E>> StreamCodec<FriendlyByteBuf, E> enumCodec(Class<E> type) {
        return new StreamCodec<>() {
            @Override public E decode(FriendlyByteBuf buffer) { return buffer.readEnum(type); }

            @Override public void encode(FriendlyByteBuf buffer, E value) { buffer.writeEnum(value); }
        };
    }
}
