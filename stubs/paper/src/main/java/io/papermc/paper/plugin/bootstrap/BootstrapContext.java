// Stand-in for Paper's BootstrapContext: what a plug-in's bootstrapper is handed before the server starts.
package io.papermc.paper.plugin.bootstrap;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;

public interface BootstrapContext extends LifecycleEventOwner {}
