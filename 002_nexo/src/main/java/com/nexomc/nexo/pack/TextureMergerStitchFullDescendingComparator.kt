/*
 * Sorts Int-keyed map entries from the largest key to the smallest, e.g. 16 before 8.
 */
package com.nexomc.nexo.pack

class TextureMergerStitchFullDescendingComparator<T> : Comparator<Map.Entry<Int, Any>> {
    override fun compare(a: Map.Entry<Int, Any>, b: Map.Entry<Int, Any>): Int {
        return b.key.compareTo(a.key)
    }
}
