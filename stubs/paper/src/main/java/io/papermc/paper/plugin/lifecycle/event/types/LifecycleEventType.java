// Stand-in for Paper's LifecycleEventType: names a kind of lifecycle event.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.handler.configuration.PrioritizedLifecycleEventHandlerConfiguration;

public record LifecycleEventType<O extends LifecycleEventOwner, E extends LifecycleEvent>(String name) {
    /** An event type whose handlers run in priority order. */
    public interface Prioritizable<O extends LifecycleEventOwner, E extends LifecycleEvent> {
        PrioritizedLifecycleEventHandlerConfiguration<O> newHandler(LifecycleEventHandler<? super E> handler);
    }
}
