// Stand-in for the resource-pack library team.unnamed.creative: the kinds of equipment layer, each drawn from its own texture folder.
package team.unnamed.creative.equipment;

public enum EquipmentLayerType {
    HUMANOID,
    HUMANOID_LEGGINGS,
    HUMANOID_BABY,
    WINGS,
    WOLF_BODY,
    LLAMA_BODY,
    HORSE_BODY,
    NAUTILUS_BODY,
    HAPPY_GHAST_BODY,
    CAMEL_SADDLE,
    DONKEY_SADDLE,
    HORSE_SADDLE,
    MULE_SADDLE,
    PIG_SADDLE,
    SKELETON_HORSE_SADDLE,
    STRIDER_SADDLE,
    ZOMBIE_HORSE_SADDLE,
    NAUTILUS_SADDLE,
    CAMEL_HUSK_SADDLE
}
