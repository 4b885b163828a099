/*
 * Sorts map entries keyed by CropKey in ascending order of each key's textureKey string, and
 * ignores the entry values.
 */
package com.nexomc.nexo.pack

class TextureMergerCropKeyComparator<T> : Comparator<Map.Entry<TextureMerger.CropKey, Any>> {
    override fun compare(a: Map.Entry<TextureMerger.CropKey, Any>, b: Map.Entry<TextureMerger.CropKey, Any>): Int {
        return compareValues(a.key.textureKey.asString(), b.key.textureKey.asString())
    }
}
