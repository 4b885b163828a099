/*
 * Keeps pack-server factories keyed by upper-cased type name, so create matches case-insensitively
 * and returns null for unknown types.
 */
package com.nexomc.nexo.pack.server

import kotlin.jvm.JvmStatic

object PackServerRegistry {

    private val registry: MutableMap<String, () -> NexoPackServer> = mutableMapOf()

    @JvmStatic
    fun register(type: String, factory: () -> NexoPackServer) {
        // Registering a type again replaces its earlier factory.
        registry[type.uppercase()] = factory
    }

    @JvmStatic
    fun create(type: String): NexoPackServer? {
        return registry[type.uppercase()]?.invoke()
    }

    val allRegisteredTypes: Set<String>
        get() = registry.keys
}
