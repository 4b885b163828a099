// Stand-in for ModelEngine's plug-in main class: loaded on the host like any plug-in (plugin.yml with this main).
package com.ticxo.modelengine.core;

import org.bukkit.plugin.java.JavaPlugin;

public class ModelEngine extends JavaPlugin {}
