package com.nexomc.nexo.utils

import org.bukkit.event.Event

object EventUtils {
    /**
     * Calls the event and, unless a listener cancelled it, runs [block] on it. Returns whether the
     * event went through.
     */
    fun <T : Event> T.call(block: T.() -> Unit = {}): Boolean {
        val passed = callEvent()
        if (passed) block()
        return passed
    }
}
