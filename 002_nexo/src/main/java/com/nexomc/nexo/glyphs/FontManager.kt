package com.nexomc.nexo.glyphs

import com.nexomc.nexo.utils.KeyUtils
import com.nexomc.nexo.utils.KeyUtils.appendPng
import com.nexomc.nexo.utils.childSections
import com.nexomc.nexo.utils.color
import com.nexomc.nexo.utils.key
import com.nexomc.nexo.utils.logs.Logs
import com.nexomc.nexo.utils.stringListOrSingle
import com.nexomc.nexo.utils.stringOrNull
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.text.format.TextColor
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.file.YamlConfiguration
import java.io.File
import java.util.regex.Pattern

/**
 * Loads the glyphs from the YAML files in the glyph folder: each top-level section is a glyph
 * (or a template other glyphs name), keyed by its id.
 */
class FontManager(private val glyphFolder: File) {
    private var glyphMap = mapOf<String, Glyph>(RequiredGlyph.id to RequiredGlyph)
    private var placeholderMap = mapOf<String, Glyph>()

    /**
     * Matches a glyph tag or any glyph placeholder (group 2), with the backslash that escapes it
     * (group 1) when there is one; the glyph is looked up by [glyphFromMatch].
     */
    var glyphPattern: Pattern = pattern()
        private set

    init {
        load()
    }

    fun glyphs(): Collection<Glyph> = glyphMap.values

    /** The glyph a text matched by [glyphPattern] stands for: a tag's id or a placeholder. */
    fun glyphFromMatch(match: String): Glyph? =
        if (match.startsWith(TAG_START)) glyphMap[match.substring(TAG_START.length, match.length - 1)] else placeholderMap[match]

    fun load() {
        val configs = glyphFolder.walkTopDown().filter { it.isFile && it.extension == "yml" }.sorted()
            .map { YamlConfiguration.loadConfiguration(it) }.toList()
        GlyphTemplate.registerTemplates(configs)
        val sections = configs.flatMap { it.childSections().values }
            .filterNot { GlyphTemplate.isTemplate(it.name) }.map { GlyphTemplate.mergeWithTemplates(it) }

        // Characters already taken in each font, so the glyphs without a "char" get free ones.
        val takenChars = mutableMapOf(RequiredGlyph.font to mutableSetOf(Glyph.REQUIRED_CHAR))
        sections.forEach { section -> section.stringOrNull("char")?.let { takenChars.getOrPut(fontOf(section)) { mutableSetOf() } += it } }

        val glyphs = linkedMapOf<String, Glyph>(RequiredGlyph.id to RequiredGlyph)
        sections.forEach { section ->
            val glyph = parseGlyph(section) { font ->
                val taken = takenChars.getOrPut(font) { mutableSetOf() }
                generateSequence(0xE000) { it + 1 }.map(Character::toString).first { taken.add(it) }
            }
            if (glyph != null) glyphs[glyph.id] = glyph
        }
        glyphMap = glyphs
        placeholderMap = glyphs.values.flatMap { glyph -> glyph.placeholders.map { it to glyph } }.toMap()
        glyphPattern = pattern()
    }

    private fun fontOf(section: ConfigurationSection) = section.key("font") ?: DEFAULT_FONT

    private fun parseGlyph(section: ConfigurationSection, freeChar: (Key) -> String): Glyph? {
        val id = section.name
        val texture = section.key("texture")?.let(::appendPng)
            ?: return null.also { Logs.logWarn("Glyph $id has no texture and was skipped") }
        val ascent = section.getInt("ascent", 8)
        val height = section.getInt("height", 8)
        val placeholders = section.stringListOrSingle("placeholders")
        val permission = section.stringOrNull("permission")
        val animation = section.getConfigurationSection("animation")
        return when (animation?.getString("type")?.lowercase()) {
            // Every shader glyph draws its frames on the same characters, so one without a font gets a font of its own
            "shader" -> ShaderAnimatedGlyph(id, section.key("font") ?: KeyUtils.parseKey("nexo:shader/$id", sanitize = true), texture, ascent, height, animation.getInt("frames", 1), placeholders, permission)
            "sprite" -> SpriteAnimatedGlyph(id, texture, ascent, height, animation.key("atlas") ?: Key.key("blocks"), placeholders, permission)
            else -> {
                val font = fontOf(section)
                val color = section.color("color")?.let { TextColor.color(it.asRGB()) } ?: NamedTextColor.WHITE
                val shadow = section.color("shadow")?.let(Glyph::Shadow)
                Glyph(id, font, texture, ascent, height, section.stringOrNull("char") ?: freeChar(font), placeholders, permission, color, shadow)
            }
        }
    }

    private fun pattern(): Pattern {
        val placeholders = placeholderMap.keys.sortedByDescending { it.length }.joinToString("") { "|" + Pattern.quote(it) }
        return Pattern.compile("(\\\\)?($TAG_START[\\w\\-./]+>$placeholders)")
    }

    companion object {
        const val TAG_START = "<glyph:"
        val DEFAULT_FONT: Key = Key.key("nexo", "default")
    }
}
