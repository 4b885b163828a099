package com.nexomc.nexo.pack

import com.nexomc.nexo.utils.logs.Logs
import team.unnamed.creative.ResourcePack
import kotlin.jvm.internal.Ref

/** Drops textures that are not PNG files, which would stop the client from loading the pack. */
class PackValidator(private val resourcePack: ResourcePack) {
    /** Thrown by [PackValidatorHeaderCapture] once the header is read, to stop writing the rest of the file. */
    object HeaderRead : Throwable() {
        private fun readResolve(): Any = HeaderRead
    }

    fun validate() {
        (listOf(resourcePack) + resourcePack.overlays()).forEach { container ->
            container.textures().toList().filterNot { isPng(header(it.data())) }.forEach { texture ->
                Logs.logWarn("Texture ${texture.key().asString()} is not a PNG file, leaving it out of the pack")
                container.removeTexture(texture.key())
            }
        }
    }

    private fun header(data: team.unnamed.creative.base.Writable): ByteArray {
        val header = ByteArray(PNG_SIGNATURE.size)
        val read = Ref.IntRef()
        try {
            data.write(PackValidatorHeaderCapture(header.size, read, header))
        } catch (_: HeaderRead) {
        }
        return header.copyOf(read.element)
    }

    private fun isPng(header: ByteArray) = header.contentEquals(PNG_SIGNATURE)

    companion object {
        private val PNG_SIGNATURE = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 0x0D, 0x0A, 0x1A, 0x0A)
    }
}
