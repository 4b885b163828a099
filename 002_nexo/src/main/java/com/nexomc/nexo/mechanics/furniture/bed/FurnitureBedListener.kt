package com.nexomc.nexo.mechanics.furniture.bed

import org.bukkit.event.world.TimeSkipEvent
import java.lang.reflect.Method

// Looked up once; null when this server's TimeSkipEvent has no getSkipReason().
private val skipReasonMethod: Method? = runCatching { TimeSkipEvent::class.java.getMethod("getSkipReason") }.getOrNull()

// Name of the event's skip reason, read reflectively; null when it cannot be read.
private val TimeSkipEvent.skipReasonName: String?
    get() = runCatching { (skipReasonMethod?.invoke(this) as? Enum<*>)?.name }.getOrNull()
