// Stand-in for Bukkit's CreatureSpawnEvent: only its spawn reasons are called.
package org.bukkit.event.entity;

public class CreatureSpawnEvent {
    public enum SpawnReason { CUSTOM }
}
