/*
 * Holds one custom model data entry as a float, flag, string or color, built from raw config
 * values and written into a Paper CustomModelData builder. parse picks the variant from the
 * value's runtime type, and a string is tried as a strict boolean, then a float, then a color.
 * parseOrThrow reads a section's "value" key and fails when parse gives null. appendTo adds the
 * single entry to a builder, and toCustomModelData wraps that in a fresh builder.
 */
package com.nexomc.nexo.items

import com.nexomc.nexo.commands.toColor
import io.papermc.paper.datacomponent.item.CustomModelData
import org.bukkit.Color
import org.bukkit.configuration.ConfigurationSection

sealed class CustomModelDataValue {
    fun toCustomModelData(): CustomModelData {
        return with(CustomModelData.customModelData()) {
            appendTo(this).build()
        }
    }


    /**
     * The when needs no else branch because the class is sealed and all four subclasses are
     * listed.
     */
    fun appendTo(builder: CustomModelData.Builder): CustomModelData.Builder = when (this) {
        is CustomModelDataValue.FloatValue -> builder.addFloat(value)
        is CustomModelDataValue.FlagValue -> builder.addFlag(value)
        is CustomModelDataValue.StringValue -> builder.addString(value)
        is CustomModelDataValue.ColorValue -> builder.addColor(value)
    }

    companion object {
        fun parseOrThrow(section: ConfigurationSection): CustomModelDataValue {
            return parse(section["value"])
                ?: error("Invalid 'current' value for CUSTOM_MODEL_DATA state '${section.name}': ${section["value"]}")
        }

        /**
         * Other types, such as lists or null, and the empty string give null.
         */
        fun parse(value: Any?): CustomModelDataValue? = when (value) {
            is Boolean -> FlagValue(value)
            is Number -> FloatValue(value.toFloat())
            is Color -> ColorValue(value)
            is String -> if (value.isEmpty()) null else when {
                // Order matters: "true" becomes a flag before float parsing, and "1" becomes a
                // float before the color check; only exact lowercase "true" or "false" count as
                // booleans.
                value.toBooleanStrictOrNull() != null -> FlagValue(value.toBooleanStrict())
                value.toFloatOrNull() != null -> FloatValue(value.toFloat())
                value.toColor() != null -> ColorValue(value.toColor()!!)
                else -> StringValue(value)
            }
            else -> null
        }
    }

    data class ColorValue(val value: Color) : CustomModelDataValue()
    data class FloatValue(val value: Float) : CustomModelDataValue() {
        /**
         * Truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
         */
        fun toInt(): Int = value.toInt()
        fun toFloat(): Float = value
    }

    data class FlagValue(val value: Boolean) : CustomModelDataValue() {
        operator fun not() = !value
        fun toBoolean(): Boolean = value
    }

    data class StringValue(val value: String) : CustomModelDataValue()
}
