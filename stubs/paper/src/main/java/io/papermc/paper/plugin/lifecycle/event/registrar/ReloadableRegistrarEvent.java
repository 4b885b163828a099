// Stand-in for Paper's ReloadableRegistrarEvent: hands a registrar to the handler.
package io.papermc.paper.plugin.lifecycle.event.registrar;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;

public interface ReloadableRegistrarEvent<R> extends LifecycleEvent {
    R registrar();
}
