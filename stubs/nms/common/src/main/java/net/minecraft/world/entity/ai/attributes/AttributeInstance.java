// Stand-in for the server's AttributeInstance: one attribute's base value on an entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.function.Consumer;
import net.minecraft.core.Holder;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().defaultValue();
    }

    public Holder<Attribute> getAttribute() { return attribute; }

    public double getBaseValue() { return baseValue; }

    /**
     * Signals dirty even when the value is unchanged, while the server's skips equal values.
     */
    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
        onDirty.accept(this);
    }
}
