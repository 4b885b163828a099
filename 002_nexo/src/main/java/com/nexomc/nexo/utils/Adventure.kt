package com.nexomc.nexo.utils

import net.kyori.adventure.text.Component

/** This MiniMessage text as a component. */
fun String.deserialize(): Component = AdventureUtils.MINI_MESSAGE.deserialize(this)

@JvmName("deserializeText")
fun deserialize(text: String): Component = text.deserialize()
