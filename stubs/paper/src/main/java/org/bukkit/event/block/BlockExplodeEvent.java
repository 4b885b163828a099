// Stand-in for Bukkit's BlockExplodeEvent.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.ExplosionResult;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockExplodeEvent extends BlockEvent implements Cancellable {
    /**
     * Unlike Bukkit's HandlerList, which keeps each registered listener, this stub's HandlerList
     * holds no listeners at all.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final List<Block> blocks;
    private float yield;
    private final ExplosionResult result;
    private boolean cancelled;

    public BlockExplodeEvent(Block what, List<Block> blocks, float yield, ExplosionResult result) {
        super(what);
        this.blocks = blocks;
        this.yield = yield;
        this.result = result;
    }

    public List<Block> blockList() { return blocks; }

    public float getYield() { return yield; }

    public void setYield(float yield) { this.yield = yield; }

    public ExplosionResult getExplosionResult() { return result; }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    @Override public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
