// Stand-in for Bukkit's ExplosionResult: what an explosion does to the blocks it reaches.
package org.bukkit;

public enum ExplosionResult { KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK }
