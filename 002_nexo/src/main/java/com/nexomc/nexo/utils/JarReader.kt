package com.nexomc.nexo.utils

import com.nexomc.nexo.NexoPlugin

object JarReader {
    /** The main attributes of the plug-in jar's manifest by name; empty when the jar can't be read. */
    fun getManifestMap(): Map<String, String> =
        NexoPlugin.openJarFile()?.use { jar ->
            jar.manifest?.mainAttributes?.entries?.associate { (name, value) -> name.toString() to value.toString() }
        }.orEmpty()
}
