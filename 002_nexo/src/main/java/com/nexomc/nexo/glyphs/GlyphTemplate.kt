package com.nexomc.nexo.glyphs

import com.nexomc.nexo.utils.childSections
import com.nexomc.nexo.utils.copyFrom
import com.nexomc.nexo.utils.remove
import com.nexomc.nexo.utils.stringListOrSingle
import com.nexomc.nexo.utils.logs.Logs
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.file.YamlConfiguration

object GlyphTemplate {
    // Map of template-id to template-section
    val glyphTemplates = mutableMapOf<String, ConfigurationSection>()

    /**
     * Registers templates contained within glyph configuration sections.
     * @param glyphConfigs The configuration sections containing templates.
     */
    fun registerTemplates(glyphConfigs: Collection<ConfigurationSection>) {
        // Drop templates from any earlier call so a reload keeps only those still referenced.
        glyphTemplates.clear()

        // toMap keeps the last section when two configs share a name.
        val glyphSections = glyphConfigs.flatMap { it.childSections().toList() }.toMap()
        // Only sections named in some "template" entry become templates; unknown names are only
        // logged.
        glyphSections.values.flatMap { it.stringListOrSingle("template") }.distinct().forEach { id ->
            val section = glyphSections[id]
            if (section != null) {
                glyphTemplates[id] = section
            } else Logs.logWarn("Glyph-Template $id is used but does not exist")
        }
    }

    fun isTemplate(id: String?) = glyphTemplates.containsKey(id)

    /**
     * Merges a section with its templates.
     * The section always overrides template properties.
     * @param section The configuration section to execute the merge on.
     * @param visited Set of already visited template IDs to prevent circular references.
     * @return A new configuration section with merged properties.
     */
    fun mergeWithTemplates(section: ConfigurationSection, visited: Set<String> = setOf(section.name)): ConfigurationSection =
        section.stringListOrSingle("template")
            .filterNot { it in visited }  // Skip already visited templates (circular reference prevention)
            .mapNotNull { glyphTemplates[it] }
            .ifEmpty { return section }  // If no templates, return the section unchanged
            .let {
                // Later templates override earlier ones, and each template first merges its own
                // templates. A template's "char" is dropped so only the section's own value
                // survives.
                it.fold(YamlConfiguration().createSection(section.name)) { acc, template ->
                    acc.copyFrom(mergeWithTemplates(template, visited + template.name))
                }
            }.remove("char").copyFrom(section)
}
