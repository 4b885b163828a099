package com.nexomc.nexo.pack

class ApplyModelsComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValues(
        (a as PackObfuscator.ObfuscatedModel).originalKey as Comparable<*>?,
        (b as PackObfuscator.ObfuscatedModel).originalKey as Comparable<*>?
    )
}
