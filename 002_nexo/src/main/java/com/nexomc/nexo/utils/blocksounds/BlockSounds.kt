package com.nexomc.nexo.utils.blocksounds

/**
 * The vanilla wood and stone block sounds and the plugin's own sounds that replace them, index for
 * index, so custom blocks built on wood or stone can sound their own way.
 */
object BlockSounds {
    private val SOUND_TYPES = listOf("place", "break", "hit", "step", "fall")

    val VANILLA_WOOD_SOUNDS = SOUND_TYPES.map { "minecraft:block.wood.$it" }
    val NEXO_WOOD_SOUNDS = SOUND_TYPES.map { "nexo:block.wood.$it" }
    val VANILLA_STONE_SOUNDS = SOUND_TYPES.map { "minecraft:block.stone.$it" }
    val NEXO_STONE_SOUNDS = SOUND_TYPES.map { "nexo:block.stone.$it" }
}
