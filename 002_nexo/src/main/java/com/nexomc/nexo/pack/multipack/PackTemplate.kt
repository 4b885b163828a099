/*
 * Describes one optional resource-pack template: its id, whether it is forced on or on by default,
 * the ids it cannot be combined with, and the folder holding its files. The secondary constructor
 * builds a template from a config section whose name becomes the id, and `conflictsWith` lets the
 * conflict rule be declared on either side.
 */
package com.nexomc.nexo.pack.multipack

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.utils.FileUtils
import com.nexomc.nexo.utils.stringListOrSingle
import com.nexomc.nexo.utils.stringOrEmpty
import org.bukkit.configuration.ConfigurationSection
import java.io.File
import kotlin.io.resolve

data class PackTemplate(
    val id: String,
    val required: Boolean = false,
    val default: Boolean = false,
    val conflictsWith: Set<String> = emptySet(),
    val path: File = MultipackManager.folder.resolve(id),
    val empty: Boolean = false,
) {
    /**
     * Missing booleans read as false, `conflicts_with` may be one string or a list, and an empty
     * `path` falls back to the section name. The server-folder candidate is returned without an
     * existence check.
     */
    constructor(section: ConfigurationSection) : this(
        id = section.name,
        required = section.getBoolean("required"),
        default = section.getBoolean("default"),
        conflictsWith = section.stringListOrSingle("conflicts_with").toSet(),
        // Absolute path first, then the multipack folder, the plugin data folder and finally the server folder
        path = section.stringOrEmpty("path").ifEmpty { section.name }.let { pathStr ->
            File(pathStr).takeIf { it.isAbsolute && it.exists() }
                ?: MultipackManager.folder.resolve(pathStr).takeIf { it.exists() }
                ?: NexoPlugin.instance().dataFolder.resolve(pathStr).takeIf { it.exists() }
                ?: FileUtils.serverFolder.resolve(pathStr)
        },
        empty = section.getBoolean("empty"),
    )

    /**
     * The check is symmetric: if A lists B and B lists nothing, both A.conflictsWith(B) and
     * B.conflictsWith(A) are true.
     */
    fun conflictsWith(other: PackTemplate) =
        conflictsWith.contains(other.id) || other.conflictsWith.contains(this.id)
}
