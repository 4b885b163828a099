// Stand-in for Bukkit's Trident: a thrown trident.
package org.bukkit.entity;

public interface Trident extends Entity {}
