// Stand-in for the server's LivingEntity: an entity with equipment, attributes and effects.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final AttributeMap attributes = new AttributeMap();
    public float yHeadRot;

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffects() { return activeEffects; }

    public AttributeMap getAttributes() { return attributes; }

    /**
     * Always 1 here, while the server's getScale follows the entity's scale attribute.
     */
    public float getScale() { return 1f; }
}
