// Stand-in for the server's AttributeModifiable (Mojang: AttributeInstance): one attribute of an entity.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifiable {}
