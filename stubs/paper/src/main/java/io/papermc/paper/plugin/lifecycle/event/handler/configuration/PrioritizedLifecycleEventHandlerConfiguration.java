// Stand-in for Paper's PrioritizedLifecycleEventHandlerConfiguration: a lifecycle handler ready to register, with its priority.
package io.papermc.paper.plugin.lifecycle.event.handler.configuration;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;

public interface PrioritizedLifecycleEventHandlerConfiguration<O extends LifecycleEventOwner> {}
