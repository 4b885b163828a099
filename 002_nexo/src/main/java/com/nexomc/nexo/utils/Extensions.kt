package com.nexomc.nexo.utils

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap
import java.io.File
import kotlin.math.floor
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

private const val MILLIS_PER_TICK = 50L
private val DURATION_PART = Regex("""(\d+(?:\.\d+)?)(ms|t|s|m|h|d)""")
private val DURATION_TEXT = Regex("""(?:\d+(?:\.\d+)?(?:ms|t|s|m|h|d))+""")
private val DURATION_UNIT_MILLIS = mapOf("ms" to 1L, "t" to MILLIS_PER_TICK, "s" to 1000L, "m" to 60_000L, "h" to 3_600_000L, "d" to 86_400_000L)

/**
 * Parses "5s", "500ms", "10t" (ticks), "1m 30s" or "1h30m"; a bare number counts ticks, so "20"
 * is one second. Null for text that is none of these.
 */
fun String.toDuration(): Duration? {
    val text = trim().lowercase()
    text.toDoubleOrNull()?.takeIf { it.isFinite() }?.let { return (it * MILLIS_PER_TICK).milliseconds }
    val compact = text.removeSpaces()
    if (!DURATION_TEXT.matches(compact)) return null
    return DURATION_PART.findAll(compact).fold(Duration.ZERO) { sum, part ->
        sum + (part.groupValues[1].toDouble() * DURATION_UNIT_MILLIS.getValue(part.groupValues[2])).milliseconds
    }
}

val Duration.inWholeTicks: Long get() = inWholeMilliseconds / MILLIS_PER_TICK

/** The duration in ticks, fractions kept. */
val Duration.ticks: Double get() = inWholeMilliseconds.toDouble() / MILLIS_PER_TICK

/** This value when it is greater than [other], else null. */
fun <T : Comparable<T>> T.above(other: T): T? = takeIf { it > other }

fun String.removeSpaces(): String = replace(" ", "")

/** "1..4" or "-2..2" as an IntRange; null for anything else. */
fun String.toIntRangeOrNull(): IntRange? {
    val (start, end) = split("..").takeIf { it.size == 2 }?.map { it.toIntOrNull() ?: return null } ?: return null
    return start..end
}

/** The result of [block] for a non-empty string; null for a null or empty one. */
inline fun <R> String?.ifNotEmpty(block: (String) -> R): R? = if (isNullOrEmpty()) null else block(this)

fun String.appendIfMissing(suffix: String): String = if (endsWith(suffix)) this else this + suffix

fun String.prependIfMissing(prefix: String): String = if (startsWith(prefix)) this else prefix + this

fun Double.floorToInt(): Int = floor(this).toInt()

/** Runs [block] when this file does not exist, then returns the file. */
inline fun File.ifNotExists(block: (File) -> Unit): File = apply { if (!exists()) block(this) }

/**
 * A hash map capacity that holds [expectedSize] entries without growing.
 */
fun mapCapacity(expectedSize: Int): Int = when {
    expectedSize < 3 -> expectedSize + 1
    expectedSize < (1 shl 30) -> (expectedSize / 0.75f + 1f).toInt()
    else -> Int.MAX_VALUE
}

@JvmName("mapCapacityOf")
fun Int.mapCapacity(): Int = mapCapacity(this)

/** associate into a fastutil hash map sized for the source. */
inline fun <T, K, V> Iterable<T>.associateFast(transform: (T) -> Pair<K, V>): Object2ObjectOpenHashMap<K, V> {
    val map = Object2ObjectOpenHashMap<K, V>(mapCapacity((this as? Collection<*>)?.size ?: 10))
    for (element in this) map += transform(element)
    return map
}

inline fun <T, K, V> Array<out T>.associateFast(transform: (T) -> Pair<K, V>): Object2ObjectOpenHashMap<K, V> =
    asIterable().associateFast(transform)
