// Stand-in for the server's Attribute: a kind of entity attribute.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String id, double defaultValue) {}
