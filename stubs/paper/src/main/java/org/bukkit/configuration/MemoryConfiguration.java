// Stand-in for Bukkit's MemoryConfiguration: a root section held in memory only.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {
    public MemoryConfiguration() {
        super();
    }
}
