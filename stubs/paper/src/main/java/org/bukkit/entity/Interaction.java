// Stand-in for Bukkit's Interaction entity: an invisible box players can click.
package org.bukkit.entity;

public interface Interaction extends Entity {}
