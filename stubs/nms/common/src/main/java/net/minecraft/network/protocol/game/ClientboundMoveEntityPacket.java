// Stand-in for the server's ClientboundMoveEntityPacket: a relative move or turn of an entity.
package net.minecraft.network.protocol.game;

/**
 * Holds only the id; the server's packet also carries the move deltas, angles and onGround.
 */
public abstract class ClientboundMoveEntityPacket implements ClientboundPacket {
    protected final int entityId;

    protected ClientboundMoveEntityPacket(int entityId) { this.entityId = entityId; }

    public static class Pos extends ClientboundMoveEntityPacket {
        public Pos(int entityId) { super(entityId); }
    }

    public static class Rot extends ClientboundMoveEntityPacket {
        public Rot(int entityId) { super(entityId); }
    }

    public static class PosRot extends ClientboundMoveEntityPacket {
        public PosRot(int entityId) { super(entityId); }
    }
}
