// Stand-in for the server's EntityHuman (Mojang: Player), with what it has as a living entity: profile cq, attributes eR(), effects bP, equipment c(slot), inventory fS(), open container bS.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.ai.attributes.AttributeMapBase;
import net.minecraft.world.inventory.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.World;

public class EntityHuman extends Entity {
    public final GameProfile cq;
    public final Map<MobEffectList, MobEffect> bP = new HashMap<>();
    public final Container bS = new Container();
    private final AttributeMapBase attributes = new AttributeMapBase();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<EnumItemSlot, ItemStack> equipment = new EnumMap<>(EnumItemSlot.class);

    public EntityHuman(World level, GameProfile profile) {
        super(EntityTypes.bv, level);
        this.cq = profile;
    }

    public AttributeMapBase eR() { return attributes; }

    public ItemStack c(EnumItemSlot slot) { return equipment.getOrDefault(slot, ItemStack.f); }

    public PlayerInventory fS() { return inventory; }
}
