// Stand-in for Bukkit's ChunkUnloadEvent.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.HandlerList;

/**
 * Lacks Bukkit's isSaveChunk and setSaveChunk.
 */
public class ChunkUnloadEvent extends ChunkEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public ChunkUnloadEvent(Chunk chunk) { super(chunk); }

    @Override public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
