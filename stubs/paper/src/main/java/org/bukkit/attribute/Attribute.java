// Stand-in for Bukkit's Attribute: the attributes the plug-in reads.
package org.bukkit.attribute;

public enum Attribute { BLOCK_INTERACTION_RANGE }
