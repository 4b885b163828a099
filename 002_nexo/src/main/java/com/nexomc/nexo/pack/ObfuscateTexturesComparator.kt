package com.nexomc.nexo.pack

class ObfuscateTexturesComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValues(
        (a as PackObfuscator.ObfuscatedTexture).originalKey as Comparable<*>?,
        (b as PackObfuscator.ObfuscatedTexture).originalKey as Comparable<*>?
    )
}
