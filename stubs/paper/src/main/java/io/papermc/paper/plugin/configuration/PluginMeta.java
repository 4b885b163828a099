// Stand-in for Paper's PluginMeta: what plugin.yml (or paper-plugin.yml) declares.
package io.papermc.paper.plugin.configuration;

import java.util.Map;

public interface PluginMeta {
    String getName();

    String getVersion();

    String getMainClass();

    /** Permission name to its default: "true", "false", "op" or "not op". */
    Map<String, String> getPermissionDefaults();
}
