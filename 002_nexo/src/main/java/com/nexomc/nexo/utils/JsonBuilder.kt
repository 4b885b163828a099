package com.nexomc.nexo.utils

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

object JsonBuilder {
    /** Adds [value] under [key] (a JsonElement as is, text, numbers and booleans as primitives, null as JSON null) and returns this object. */
    fun JsonObject.plus(key: String, value: Any?): JsonObject = apply {
        add(key, when (value) {
            null -> JsonNull.INSTANCE
            is JsonElement -> value
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            else -> JsonPrimitive(value.toString())
        })
    }

    /** Adds each string (none for null) and returns this array. */
    fun JsonArray.plus(values: Collection<String>?): JsonArray = apply { values?.forEach(::add) }
}
