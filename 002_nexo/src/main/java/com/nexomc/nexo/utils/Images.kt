package com.nexomc.nexo.utils

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** The image these bytes encode, or null when they are no readable image. */
fun ByteArray.readImage(): BufferedImage? = runCatching { ImageIO.read(inputStream()) }.getOrNull()

@JvmName("readImageOf")
fun readImage(bytes: ByteArray): BufferedImage? = bytes.readImage()

fun BufferedImage.toPngBytes(): ByteArray = ByteArrayOutputStream().also { ImageIO.write(this, "png", it) }.toByteArray()
