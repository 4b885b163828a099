// Stand-in for Paper's DataComponentType: names one data component an item can carry.
package io.papermc.paper.datacomponent;

import net.kyori.adventure.key.Keyed;

public interface DataComponentType extends Keyed {
    /** A component that holds a value of type T. */
    interface Valued<T> extends DataComponentType {}

    /** A component that is only present or absent. */
    interface NonValued extends DataComponentType {}
}
