// Stand-in for the server's ItemDisplayContext: how a display shows its item.
package net.minecraft.world.item;

import java.util.function.IntFunction;

public enum ItemDisplayContext {
    NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, HEAD, GUI, GROUND, FIXED, ON_SHELF;

    public static final IntFunction<ItemDisplayContext> BY_ID = id -> values()[id];
}
