// Stand-in for ModelEngine's BaseEntityInteractEvent: a player hit or clicked a modeled entity.
package com.ticxo.modelengine.api.events;

import com.ticxo.modelengine.api.entity.BaseEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.util.Vector;

public class BaseEntityInteractEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final BaseEntity<?> baseEntity;
    private final Action action;
    private final EquipmentSlot slot;
    private final Vector clickedPosition;

    public BaseEntityInteractEvent(Player player, BaseEntity<?> baseEntity, Action action, EquipmentSlot slot, Vector clickedPosition) {
        this.player = player;
        this.baseEntity = baseEntity;
        this.action = action;
        this.slot = slot;
        this.clickedPosition = clickedPosition;
    }

    public Player getPlayer() { return player; }

    public BaseEntity<?> getBaseEntity() { return baseEntity; }

    public Action getAction() { return action; }

    public EquipmentSlot getSlot() { return slot; }

    /** Where on the entity it was clicked, or null for an attack. */
    public Vector getClickedPosition() { return clickedPosition; }

    @Override public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }

    public enum Action { ATTACK, INTERACT, INTERACT_ON }
}
