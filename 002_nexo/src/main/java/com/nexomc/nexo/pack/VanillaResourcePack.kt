package com.nexomc.nexo.pack

import com.nexomc.nexo.pack.creative.NexoPackReader
import team.unnamed.creative.ResourcePack
import java.io.File
import java.net.JarURLConnection

/**
 * The vanilla client's assets the pack steps compare against (parent models, atlases). They are read
 * from the `vanilla-assets/` folder on the class path, which stands in for the vanilla asset download.
 */
object VanillaResourcePack {
    private const val FOLDER = "vanilla-assets"

    val resourcePack: ResourcePack by lazy {
        val url = VanillaResourcePack::class.java.classLoader.getResource("$FOLDER/pack.mcmeta") ?: return@lazy ResourcePack.resourcePack()
        if (url.protocol == "file") NexoPackReader.readFile(File(url.toURI()).parentFile)
        else (url.openConnection() as JarURLConnection).jarFile.let { jar ->
            NexoPackReader.read(jar.entries().asSequence().filter { !it.isDirectory && it.name.startsWith("$FOLDER/") }
                .associate { it.name.removePrefix("$FOLDER/") to jar.getInputStream(it).readBytes() })
        }
    }
}
