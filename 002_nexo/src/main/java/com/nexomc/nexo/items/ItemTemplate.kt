package com.nexomc.nexo.items

import com.nexomc.nexo.utils.childSections
import com.nexomc.nexo.utils.copyFrom
import com.nexomc.nexo.utils.logs.Logs
import com.nexomc.nexo.utils.stringListOrSingle
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.file.YamlConfiguration

/**
 * Item templates: an item section named in another item's `template` (an id or a list of ids)
 * is a template. It is no item itself; the items naming it inherit its values.
 */
object ItemTemplate {
    private val itemTemplates = mutableMapOf<String, ConfigurationSection>()

    /** Replaces the known templates with those the sections of [itemConfigs] name. */
    fun registerTemplates(itemConfigs: Collection<ConfigurationSection>) {
        itemTemplates.clear()
        val itemSections = itemConfigs.flatMap { it.childSections().toList() }.toMap()
        itemSections.values.flatMap { it.stringListOrSingle("template") }.distinct().forEach { id ->
            val section = itemSections[id]
            if (section != null) itemTemplates[id] = section
            else Logs.logWarn("Item-Template $id is used but does not exist")
        }
    }

    fun isTemplate(id: String?) = itemTemplates.containsKey(id)

    /**
     * A detached copy of [section] layered over its templates: later templates override earlier
     * ones, each template first takes its own templates, and the section's values win over all.
     * Nested sections are merged key by key. [visited] stops circular templates.
     */
    fun mergeWithTemplates(section: ConfigurationSection, visited: Set<String> = setOf(section.name)): ConfigurationSection =
        section.stringListOrSingle("template")
            .filterNot { it in visited }
            .mapNotNull { itemTemplates[it] }
            .ifEmpty { return section }
            .fold(YamlConfiguration().createSection(section.name)) { merged, template ->
                merged.copyFrom(mergeWithTemplates(template, visited + template.name))
            }.copyFrom(section)
}
