/*
 * Stores a list of strings as one JSON array string. toPrimitive writes the list with Gson, and
 * fromPrimitive parses the array back and turns each element into a string.
 */
package com.nexomc.nexo.utils

import com.google.gson.Gson
import com.google.gson.JsonArray
import org.bukkit.persistence.PersistentDataAdapterContext
import org.bukkit.persistence.PersistentDataType

object CustomDataTypes {
    /** A list of strings stored as one JSON-array string. */
    val STRING_LIST: PersistentDataType<String, List<String>> = object : PersistentDataType<String, List<String>> {
        override fun getPrimitiveType(): Class<String> = String::class.java

        @Suppress("UNCHECKED_CAST")
        override fun getComplexType(): Class<List<String>> = List::class.java as Class<List<String>>

        override fun toPrimitive(complex: List<String>, context: PersistentDataAdapterContext): String =
            Gson().toJson(complex)

        // Each element goes through asString, so a number stored in the array comes back as its
        // text.
        override fun fromPrimitive(primitive: String, context: PersistentDataAdapterContext): List<String> =
            Gson().fromJson(primitive, JsonArray::class.java).map { it.asString }
    }
}
