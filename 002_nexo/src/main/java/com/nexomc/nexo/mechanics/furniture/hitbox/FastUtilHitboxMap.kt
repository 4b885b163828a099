/*
 * Keeps a reverse index in IFurniturePacketManager in step with this UUID-to-hitbox map for
 * changes made through put, the two remove overloads and clear. A replaced or removed hitbox has
 * its reverse entry dropped, and a newly stored one gets a reverse entry.
 */
package com.nexomc.nexo.mechanics.furniture.hitbox

import com.nexomc.nexo.mechanics.furniture.FurnitureHitboxEntity
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap
import java.util.UUID

class FastUtilHitboxMap : Object2ObjectOpenHashMap<UUID, FurnitureHitboxEntity>() {

    override fun put(key: UUID, value: FurnitureHitboxEntity): FurnitureHitboxEntity? {
        val previous = super.put(key, value)
        // The replaced hitbox is unregistered before the new one is added, so the reverse map
        // never keeps a stale entry for this key.
        if (previous != null) {
            IFurniturePacketManager.removeHitboxFromReverseMap(key, previous)
        }
        IFurniturePacketManager.addHitboxToReverseMap(key, value)

        return previous
    }

    override fun remove(key: UUID): FurnitureHitboxEntity? {
        val previous = super.remove(key)
        if (previous != null) {
            IFurniturePacketManager.removeHitboxFromReverseMap(key, previous)
        }
        return previous
    }

    override fun remove(key: UUID, value: FurnitureHitboxEntity): Boolean {
        val removed = super.remove(key, value)
        // Only a removal that matched both key and value unregisters anything.
        if (removed) {
            IFurniturePacketManager.removeHitboxFromReverseMap(key, value)
        }
        return removed
    }

    override fun clear() {
        // Entries are unregistered before super.clear(), because afterwards there is nothing left
        // to iterate. They are read through fastutil's entry set: Kotlin's entrySet() on this map calls
        // itself without end.
        for (entry in object2ObjectEntrySet()) IFurniturePacketManager.removeHitboxFromReverseMap(entry.key, entry.value)
        super.clear()
    }
}
