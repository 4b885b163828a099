// Stand-in for Bukkit's Light block data.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.Waterlogged;

public interface Light extends Levelled, Waterlogged {}
