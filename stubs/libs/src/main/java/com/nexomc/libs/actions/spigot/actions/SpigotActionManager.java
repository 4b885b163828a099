// Stand-in for the actions library's SpigotActionManager: the action manager of a Bukkit plug-in.
package com.nexomc.libs.actions.spigot.actions;

import com.nexomc.libs.actions.ActionManager;
import org.bukkit.plugin.java.JavaPlugin;

public class SpigotActionManager extends ActionManager {
    public SpigotActionManager(JavaPlugin plugin) { super(plugin.getLogger()); }
}
