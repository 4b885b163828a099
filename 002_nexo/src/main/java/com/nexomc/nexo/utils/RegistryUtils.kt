/*
 * Gets Paper's registry for a registry key through the global registry access.
 */
package com.nexomc.nexo.utils

import io.papermc.paper.registry.RegistryAccess
import io.papermc.paper.registry.RegistryKey
import org.bukkit.Registry

fun <T : Any> RegistryKey<T>.toRegistry(): Registry<T> = RegistryAccess.registryAccess().getRegistry(this)
