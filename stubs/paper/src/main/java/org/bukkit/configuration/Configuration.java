// Stand-in for Bukkit's Configuration: the root section of a configuration tree (no defaults or options here).
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
}
