// Stand-in for Paper's PaperCommonConnection: the API view of a connection, holding the server's listener.
package io.papermc.paper.connection;

import net.minecraft.server.network.ServerCommonPacketListenerImpl;

public abstract class PaperCommonConnection<T extends ServerCommonPacketListenerImpl> {
    protected final T handle;

    protected PaperCommonConnection(T handle) { this.handle = handle; }
}
