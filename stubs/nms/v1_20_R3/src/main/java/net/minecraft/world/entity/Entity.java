// Stand-in for the server's Entity: only the id counter the furniture packets draw from.
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public static int nextEntityId() { return ENTITY_COUNTER.incrementAndGet(); }
}
