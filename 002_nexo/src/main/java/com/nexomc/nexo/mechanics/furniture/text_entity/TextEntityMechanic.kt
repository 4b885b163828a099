package com.nexomc.nexo.mechanics.furniture.text_entity

/** One text entity shown with a furniture: its text, before any [com.nexomc.nexo.api.FurnitureTextOverride]. */
class TextEntityMechanic(val text: String)
