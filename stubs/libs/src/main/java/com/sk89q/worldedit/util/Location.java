// Stand-in for WorldEdit's Location: a position in a world.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

public record Location(World getExtent, double getX, double getY, double getZ) {
    public BlockVector3 toBlockPoint() { return BlockVector3.at((int) Math.floor(getX), (int) Math.floor(getY), (int) Math.floor(getZ)); }
}
