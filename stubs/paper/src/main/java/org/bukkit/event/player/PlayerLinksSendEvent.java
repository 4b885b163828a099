// Stand-in for Bukkit's PlayerLinksSendEvent: the server links about to be sent to a player.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerLinksSendEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public PlayerLinksSendEvent(Player who) { super(who); }

    @Override public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
