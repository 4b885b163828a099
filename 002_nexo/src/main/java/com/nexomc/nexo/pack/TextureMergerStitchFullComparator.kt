/*
 * Sorts Models in ascending order of their key string, e.g. minecraft:a before minecraft:b.
 */
package com.nexomc.nexo.pack

import team.unnamed.creative.model.Model

class TextureMergerStitchFullComparator<T> : Comparator<Model> {
    override fun compare(a: Model, b: Model): Int {
        return compareValues(a.key().asString(), b.key().asString())
    }
}
