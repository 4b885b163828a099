// Stand-in for the server's DataComponentPatch: components set on top of a prototype.
package net.minecraft.core.component;

import java.util.Map;

public record DataComponentPatch(Map<DataComponentType<?>, Object> changes) {}
