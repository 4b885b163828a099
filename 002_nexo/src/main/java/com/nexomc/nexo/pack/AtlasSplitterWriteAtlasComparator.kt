/*
 * Sorts Keys lexicographically by asString(), comparing the namespace first and then the path.
 */
package com.nexomc.nexo.pack

import net.kyori.adventure.key.Key
import kotlin.comparisons.compareValues

class AtlasSplitterWriteAtlasComparator<T> : Comparator<Key> {
    override fun compare(a: Key, b: Key) = compareValues(a.asString(), b.asString())
}
