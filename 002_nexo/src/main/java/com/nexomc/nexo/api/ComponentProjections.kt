package com.nexomc.nexo.api

import net.kyori.adventure.text.Component
import org.bukkit.entity.Player
import org.jetbrains.annotations.ApiStatus
import java.util.BitSet
import java.util.function.BiFunction
import java.util.function.Predicate

/**
 * A registry of per-player component transformations.
 */
object ComponentProjections {
    private class Projection(
        val id: String,
        val appliesTo: Predicate<Player>,
        val transform: BiFunction<Player, Component, Component>
    )

    /**
     * Never mutated in place. Writers replace it under the lock, and readers read it without
     * locking.
     */
    @Volatile
    private var projections: List<Projection> = emptyList()

    /**
     * Bumped on every register/unregister/invalidate so callers can compare against a cached
     * value to detect that registered projections have changed.
     */
    @ApiStatus.Internal
    @Volatile
    var revision: Int = 0
        private set

    /**
     * Registers or replaces a projection under [id]. [appliesTo] gates whether it runs for a
     * given player. Calling [register] with the same [id] overwrites the previous entry.
     */
    @JvmStatic
    fun register(
        id: String,
        appliesTo: Predicate<Player>,
        transform: BiFunction<Player, Component, Component>
    ) {
        synchronized(this) {
            // A replaced id is removed and re-appended, so it moves to the end and the indices in
            // appliedTo shift. Readers never see a half-built list because the list is swapped
            // whole.
            projections = projections.filterNot { it.id == id } + Projection(id, appliesTo, transform)
            revision++
        }
    }

    @JvmStatic
    fun unregister(id: String) {
        synchronized(this) {
            projections = projections.filterNot { it.id == id }
            revision++
        }
    }

    /**
     * Bumps [revision] without modifying the projection list. Use this when external state that
     * one of your projections reads from changes, so that callers which cache per-player state
     * can detect the change.
     */
    @JvmStatic
    fun invalidate() {
        synchronized(this) {
            revision++
        }
    }

    /**
     * Returns the set of projections that currently apply to [player] as a bitmask, indexed in
     * registration order. Each call invokes every registered projection's `appliesTo`; a failing
     * predicate counts as not applying.
     */
    @ApiStatus.Internal
    fun appliedTo(player: Player): BitSet {
        val applied = BitSet()
        // Bit i means position i in this snapshot. An unregister or replace renumbers later
        // entries, so cached bitmasks are only comparable under the same revision.
        projections.forEachIndexed { i, projection ->
            if (runCatching { projection.appliesTo.test(player) }.getOrDefault(false)) applied.set(i)
        }
        return applied
    }

    @JvmStatic
    fun isRegistered(id: String): Boolean {
        return projections.any { it.id == id }
    }

    /**
     * Returns `true` when no projections are registered.
     */
    fun isEmpty(): Boolean {
        return projections.isEmpty()
    }

    /**
     * Applies all registered projections that evaluate true for [player] to [component].
     * Projection errors are swallowed and the remaining projections still run on the last
     * successfully transformed input.
     */
    fun apply(player: Player?, component: Component): Component {
        // Read the volatile list once so a concurrent register cannot change it partway through
        // the fold.
        val current = projections
        // A null player skips every projection, even when some would apply.
        if (current.isEmpty() || player == null) return component
        // Order matters: each projection receives the output of the ones registered before it.
        return current.fold(component) { acc, projection ->
            if (runCatching { projection.appliesTo.test(player) }.getOrDefault(false)) {
                runCatching { projection.transform.apply(player, acc) }.getOrElse { acc }
            } else acc
        }
    }
}
