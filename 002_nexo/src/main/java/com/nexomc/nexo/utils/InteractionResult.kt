package com.nexomc.nexo.utils

/**
 * The outcome of an item use, apart from the server version's own type: older servers give an
 * enum constant, newer ones a sealed type whose class names the outcome.
 */
enum class InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL, TRY_WITH_EMPTY_HAND;

    companion object {
        /** [nms] is the server's result constant or the class of its result; an unknown one counts as FAIL. */
        fun fromNms(nms: Any): InteractionResult {
            val name = (if (nms is Class<*>) nms.simpleName else nms.toString()).uppercase().replace("_", "")
            return when {
                name.startsWith("SUCCESS") -> SUCCESS
                name.startsWith("CONSUME") -> CONSUME
                name.startsWith("PASS") -> PASS
                name.startsWith("TRY") -> TRY_WITH_EMPTY_HAND
                else -> FAIL
            }
        }
    }
}
