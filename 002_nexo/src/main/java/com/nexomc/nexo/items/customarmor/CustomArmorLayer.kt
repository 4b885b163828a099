/*
 * Enum mapping each armor-layer config key to a creative equipment layer type, an optional minimum
 * pack overlay, an optional equipment slot name and the vanilla entity ids that wear it. Callers
 * find a layer by its config key, use availableIn to decide whether the target overlay supports
 * it, and use slot and serverEntityKeys to tie it to slots and entity types the running server
 * knows.
 */
package com.nexomc.nexo.items.customarmor

import com.nexomc.nexo.pack.NexoOverlay
import com.nexomc.nexo.utils.toRegistry
import io.papermc.paper.registry.RegistryKey
import net.kyori.adventure.key.Key
import org.bukkit.inventory.EquipmentSlot
import team.unnamed.creative.equipment.EquipmentLayerType

/**
 * slotName stays a plain string and is only resolved to an EquipmentSlot on access; entities are
 * bare ids that get the minecraft namespace.
 */
enum class CustomArmorLayer(
    val configKey: String,
    val layerType: EquipmentLayerType,
    val overlay: NexoOverlay?,
    private val slotName: String?,
    vararg entities: String,
) {
    // ── Humanoid ──────────────────────────────────────────────────────────────
    LAYER1         ("layer1",        EquipmentLayerType.HUMANOID,            null,                    null),
    LAYER2         ("layer2",        EquipmentLayerType.HUMANOID_LEGGINGS,   null,                    null),
    /**
     * A null overlay means the layer is available for every target, while HUMANOID_BABY requires
     * V26_2 or a later NexoOverlay.
     */
    HUMANOID_BABY("humanoid_baby", EquipmentLayerType.HUMANOID_BABY,      NexoOverlay.V26_2,        null),

    // ── Slot-constrained overlays (always have a slot) ────────────────────────
    ELYTRA         ("elytra",             EquipmentLayerType.WINGS,                   null, "CHEST"),
    WOLF_ARMOR     ("wolf_armor",         EquipmentLayerType.WOLF_BODY,               null, "BODY",  "wolf"),
    LLAMA_ARMOR    ("llama_armor",        EquipmentLayerType.LLAMA_BODY,              null, "BODY",  "llama", "trader_llama"),
    HORSE_ARMOR("horse_armor",       EquipmentLayerType.HORSE_BODY,        null,                    "BODY",  "horse"),
    NAUTILUS_ARMOR("nautilus_armor",     EquipmentLayerType.NAUTILUS_BODY,     NexoOverlay.V1_21_11,     "BODY",  "nautilus"),
    HARNESS         ("harness",          EquipmentLayerType.HAPPY_GHAST_BODY,      NexoOverlay.V1_21_6,          "BODY",  "happy_ghast"),

    // ── Slot-constrained saddles (requires 1.21.5+) ───────────────────────────
    CAMEL_SADDLE            ("camel_saddle",            EquipmentLayerType.CAMEL_SADDLE,             NexoOverlay.V1_21_5,  "SADDLE", "camel"),
    DONKEY_SADDLE           ("donkey_saddle",           EquipmentLayerType.DONKEY_SADDLE,            NexoOverlay.V1_21_5,  "SADDLE", "donkey"),
    HORSE_SADDLE            ("horse_saddle",            EquipmentLayerType.HORSE_SADDLE,             NexoOverlay.V1_21_5,  "SADDLE", "horse"),
    MULE_SADDLE             ("mule_saddle",             EquipmentLayerType.MULE_SADDLE,              NexoOverlay.V1_21_5,  "SADDLE", "mule"),
    PIG_SADDLE              ("pig_saddle",              EquipmentLayerType.PIG_SADDLE,               NexoOverlay.V1_21_5,  "SADDLE", "pig"),
    SKELETON_HORSE_SADDLE   ("skeleton_horse_saddle",   EquipmentLayerType.SKELETON_HORSE_SADDLE,    NexoOverlay.V1_21_5,  "SADDLE", "skeleton_horse"),
    STRIDER_SADDLE          ("strider_saddle",          EquipmentLayerType.STRIDER_SADDLE,           NexoOverlay.V1_21_5,  "SADDLE", "strider"),
    ZOMBIE_HORSE_SADDLE     ("zombie_horse_saddle",     EquipmentLayerType.ZOMBIE_HORSE_SADDLE,      NexoOverlay.V1_21_5,  "SADDLE", "zombie_horse"),
    NAUTILUS_SADDLE         ("nautilus_saddle",         EquipmentLayerType.NAUTILUS_SADDLE,          NexoOverlay.V1_21_11, "SADDLE", "nautilus"),
    CAMEL_HUSK_SADDLE       ("camel_husk_saddle",       EquipmentLayerType.CAMEL_HUSK_SADDLE,        NexoOverlay.V1_21_11, "SADDLE", "camel_husk");

    /**
     * For example, LLAMA_ARMOR gives minecraft:llama and minecraft:trader_llama, while the
     * humanoid layers and ELYTRA give an empty list.
     */
    val entityKeys: List<Key> = entities.map { Key.key("minecraft", it) }
    /**
     * This is looked up again on each access by matching constant names, and it is null when
     * slotName is null or when no EquipmentSlot constant has that name.
     */
    val slot: EquipmentSlot? get() = slotName?.let { n -> EquipmentSlot.entries.firstOrNull { it.name == n } }
    val isHumanoid: Boolean get() = this == LAYER1 || this == LAYER2 || this == HUMANOID_BABY

    /**
     * Keys missing from the server's entity type registry are dropped, and the registry is fetched
     * anew on every call.
     */
    fun serverEntityKeys(): List<Key> {
        val reg = RegistryKey.ENTITY_TYPE.toRegistry()
        return entityKeys.filter { reg.get(it) != null }
    }

    /**
     * This compares declaration order in NexoOverlay, so a V1_21_5 layer passes for any target
     * declared at or after V1_21_5. A null target fails every layer that has an overlay.
     */
    fun availableIn(target: NexoOverlay?): Boolean = overlay == null || (target != null && overlay.ordinal <= target.ordinal)

    companion object {
        // The match is exact and case-sensitive, and an unknown key returns null.
        fun fromConfigKey(key: String) = entries.firstOrNull { it.configKey == key }
    }
}
