/*
 * Lists outdated setting values to replace, each pairing a YAML path with its old and new value
 * and a condition that defaults to always true.
 */
package com.nexomc.nexo.configs

import org.bukkit.configuration.file.YamlConfiguration

enum class UpdatedSettingValues(
    val path: String,
    val oldValue: String,
    val newValue: String,
    val condition: (YamlConfiguration) -> Boolean = { true }
) {
    NEXO_SERVER("Pack.server.type", "NEXO", "HERMES"),
    HOSTED_POLYMATH("Pack.server.type", "POLYMATH", "HERMES", { !Settings.onDiskSettings.contains("Pack.server.hermes") }),
    PACK_PROMPT_GRADIENT(
        "Pack.dispatch.prompt",
        "<#fa4943>Accept the ResourcePack for the optimal <b><gradient:#46C392:#7FC794>Nexo</b></gradient> experience",
        "<#fa4943>Accept the ResourcePack for the optimal <b><gradient:#46C392:#7FC794>Nexo</gradient></b> experience"
    )
}
