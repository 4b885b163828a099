package com.nexomc.nexo.mechanics.light

/**
 * The light a custom block or a furniture gives off.
 */
interface NexoLight {
    /** Whether players may switch the light off and on. */
    val toggleable: Boolean

    /** Whether the light gives no light at all. */
    fun isEmpty(): Boolean

    fun isNotEmpty() = !isEmpty()
}
