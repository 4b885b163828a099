// Stand-in for Paper's RegistryFreezeEvent: the older name of a registry being filled during bootstrap.
package io.papermc.paper.registry.event;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.registry.RegistryBuilder;

public interface RegistryFreezeEvent<T, B extends RegistryBuilder<T>> extends LifecycleEvent {}
