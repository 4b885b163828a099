// Stand-in for Bukkit's InventoryClickEvent: a player clicks a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final InventoryType.SlotType slotType;
    private final int slot;
    private final ClickType click;
    private final InventoryAction action;
    private final int hotbarKey;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
        this(view, type, slot, click, action, -1);
    }

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action, int key) {
        super(view);
        this.slotType = type;
        this.slot = slot;
        this.click = click;
        this.action = action;
        this.hotbarKey = key;
    }

    public HumanEntity getWhoClicked() { return getView().getPlayer(); }

    public InventoryType.SlotType getSlotType() { return slotType; }

    public int getSlot() { return slot; }

    public ClickType getClick() { return click; }

    public InventoryAction getAction() { return action; }

    /** The open inventory whose slot was clicked (the host models no lower inventory), or null outside the window. */
    public org.bukkit.inventory.Inventory getClickedInventory() { return slot < 0 ? null : getView().getTopInventory(); }

    /** The item in the clicked slot. */
    public org.bukkit.inventory.ItemStack getCurrentItem() {
        org.bukkit.inventory.Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(slot);
    }

    /**
     * Kept apart from the cancelled flag in this stub, unlike Bukkit, where setCancelled sets the
     * result to DENY or ALLOW and isCancelled checks for DENY.
     */
    private org.bukkit.event.Event.Result result = org.bukkit.event.Event.Result.DEFAULT;

    public org.bukkit.event.Event.Result getResult() { return result; }

    public void setResult(org.bukkit.event.Event.Result result) { this.result = result; }

    /** The number key pressed (0-8), or -1. */
    public int getHotbarButton() { return hotbarKey; }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    @Override public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
