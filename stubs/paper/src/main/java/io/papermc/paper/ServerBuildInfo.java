// Stand-in for Paper's ServerBuildInfo: what build of the server this is.
package io.papermc.paper;

import org.bukkit.Bukkit;

public interface ServerBuildInfo {
    static ServerBuildInfo buildInfo() { return () -> Bukkit.getServer().getName(); }

    String brandName();
}
