// Stand-in for Paper's RegistryComposeEvent: a registry being filled during bootstrap.
package io.papermc.paper.registry.event;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.registry.RegistryBuilder;

public interface RegistryComposeEvent<T, B extends RegistryBuilder<T>> extends LifecycleEvent {}
