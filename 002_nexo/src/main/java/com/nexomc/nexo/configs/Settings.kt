package com.nexomc.nexo.configs

import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.plugin.java.JavaPlugin
import java.io.InputStreamReader

/**
 * Each entry reads one path of settings.yml: the value in the plugin's folder, else the value of the
 * settings.yml the jar ships.
 */
enum class Settings(val path: String) {
    DEBUG("Plugin.debug"),
    DISABLE_NETTY_INJECT("Plugin.disable_netty_inject"),

    FORMAT_CHAT("Format.chat"),
    FORMAT_CHAT_STANDARD_TAGS("Format.chat_standard_tags"),
    FORMAT_BOSSBAR("Format.bossbar"),
    FORMAT_SCOREBOARD("Format.scoreboard"),
    FORMAT_TABLIST("Format.tablist"),
    FORMAT_ENTITY_DATA("Format.entity_data"),
    FORMAT_ITEMS("Format.items"),
    FORMAT_PACKET_EVENTS("Format.packet_events"),
    HIDE_SCOREBOARD_NUMBERS("Misc.hide_scoreboard_numbers"),

    LIGHT_DATA_INJECTION("Experimental.light_data_injection"),

    FURNITURE_CULLING("Furniture.culling.enabled"),
    FURNITURE_CULLING_FORCE("Furniture.culling.force"),
    FURNITURE_CULLING_IGNORE_WIDTH("Furniture.culling.ignore_width"),
    FURNITURE_CULLING_IGNORE_HEIGHT("Furniture.culling.ignore_height"),
    FURNITURE_CULLING_MIN_DISTANCE("Furniture.culling.min_distance"),
    FURNITURE_CULLING_MAX_DISTANCE("Furniture.culling.max_distance"),

    ANVIL_MAX_REPAIR_COST("Recipes.anvil_max_repair_cost"),

    PACK_MERGE_TEXTURES("Pack.generation.merge_textures"),
    PACK_SKIP_UNSUPPORTED_OVERLAYS("Pack.generation.skip_unsupported_overlays"),
    PACK_OBFUSCATE("Pack.generation.obfuscate"),
    PACK_SERVER_TYPE("Pack.server.type"),
    HERMES_SERVER("Pack.server.hermes"),
    PACK_SEND_ON_JOIN("Pack.dispatch.send_on_join"),
    PACK_SEND_PRE_JOIN("Pack.dispatch.send_pre_join"),
    PACK_SEND_DELAY("Pack.dispatch.delay"),
    PACK_SEND_MANDATORY("Pack.dispatch.mandatory"),
    PACK_SEND_PROMPT("Pack.dispatch.prompt");

    val value: Any? get() = onDiskSettings.get(path) ?: defaultSettings.get(path)

    fun toBool(): Boolean = value as? Boolean ?: value.toString().toBoolean()

    fun toInt(default: Int): Int = (value as? Number)?.toInt() ?: value?.toString()?.toIntOrNull() ?: default

    fun toDouble(default: Double): Double = (value as? Number)?.toDouble() ?: value?.toString()?.toDoubleOrNull() ?: default

    fun toString(default: String): String = value?.toString() ?: default

    override fun toString(): String = value?.toString().orEmpty()

    /** The enum constant named by the value (any case), else what [invalid] gives for the value. */
    fun <E : Enum<E>> toEnumOrGet(enumClass: Class<E>, invalid: (String) -> E): E =
        enumClass.enumConstants.firstOrNull { it.name.equals(toString(), true) } ?: invalid(toString())

    companion object {
        private const val FILE = "settings.yml"

        private val defaultSettings: YamlConfiguration by lazy {
            InputStreamReader(Settings::class.java.classLoader.getResourceAsStream(FILE)!!, Charsets.UTF_8)
                .use(YamlConfiguration::loadConfiguration)
        }

        /** The settings.yml in the plugin's folder, as loaded by [load]. */
        var onDiskSettings = YamlConfiguration()
            private set

        /**
         * Saves the default settings.yml into the plugin's folder when absent, loads it, and applies
         * [UpdatedSettingValues] to it, saving the file when one changed a value.
         */
        fun load(plugin: JavaPlugin) {
            plugin.saveResource(FILE, false)
            val file = plugin.dataFolder.resolve(FILE)
            onDiskSettings = YamlConfiguration.loadConfiguration(file)

            val updates = UpdatedSettingValues.entries.filter {
                onDiskSettings.getString(it.path) == it.oldValue && it.condition(onDiskSettings)
            }
            updates.forEach { onDiskSettings.set(it.path, it.newValue) }
            if (updates.isNotEmpty()) onDiskSettings.save(file)
        }
    }
}
