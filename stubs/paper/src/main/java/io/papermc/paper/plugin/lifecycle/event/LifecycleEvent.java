// Stand-in for Paper's LifecycleEvent marker.
package io.papermc.paper.plugin.lifecycle.event;

public interface LifecycleEvent {}
