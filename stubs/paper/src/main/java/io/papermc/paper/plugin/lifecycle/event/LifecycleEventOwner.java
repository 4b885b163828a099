// Stand-in for Paper's LifecycleEventOwner: what may register lifecycle handlers.
package io.papermc.paper.plugin.lifecycle.event;

public interface LifecycleEventOwner {}
