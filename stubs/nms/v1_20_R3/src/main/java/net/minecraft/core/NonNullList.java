// Stand-in for the server's NonNullList: a list that holds no nulls; a() makes an empty one.
package net.minecraft.core;

import java.util.ArrayList;

public class NonNullList<E> extends ArrayList<E> {
    public static <E> NonNullList<E> a() { return new NonNullList<>(); }
}
