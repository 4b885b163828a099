// Stand-in for Bukkit's Player: an entity that sends commands and receives messages.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {}
