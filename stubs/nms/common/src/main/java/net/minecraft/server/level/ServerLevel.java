// Stand-in for the server's ServerLevel: a world on the server.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;
import org.bukkit.World;

public class ServerLevel extends Level {
    public ServerLevel(World world) { super(world); }
}
