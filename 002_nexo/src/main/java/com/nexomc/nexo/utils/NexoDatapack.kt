/*
 * Builds a bootstrap-stage handler for a registry's compose event, picking the event type from the
 * running server version so one call works on both older and newer Paper releases.
 */
package com.nexomc.nexo.utils

import io.papermc.paper.plugin.bootstrap.BootstrapContext
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler
import io.papermc.paper.plugin.lifecycle.event.handler.configuration.PrioritizedLifecycleEventHandlerConfiguration
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType
import io.papermc.paper.registry.RegistryBuilder
import io.papermc.paper.registry.event.RegistryComposeEvent
import io.papermc.paper.registry.event.RegistryEventProvider

/**
 * The unchecked cast lets either event type be handled as a RegistryComposeEvent over the same A
 * and B.
 */
fun <A, B : RegistryBuilder<A>> RegistryEventProvider<A, B>.handler(
    h: LifecycleEventHandler<in RegistryComposeEvent<A, B>>
): PrioritizedLifecycleEventHandlerConfiguration<BootstrapContext> {
    // 1.21.6+ uses compose(), older versions use freeze()
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    val eventType = (if (VersionUtil.atleast("1.21.6")) this.compose() else this.freeze())
            as LifecycleEventType.Prioritizable<BootstrapContext, RegistryComposeEvent<A, B>>
    // The caller can still set a priority on the returned configuration before registering it.
    return eventType.newHandler(h)
}
