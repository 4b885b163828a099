// Stand-in for the server's Display entity and its item display.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Size, interpolation, transformation and the item display's item and transform sit in plain
 * fields, so unlike the server's they never reach getEntityData or any data packet.
 */
public abstract class Display extends Entity {
    private float width, height;
    private int transformationInterpolationDuration, transformationInterpolationDelay;
    private Transformation transformation;

    protected Display(EntityType<?> type, Level level) { super(type, level); }

    public void setWidth(float width) { this.width = width; }

    public void setHeight(float height) { this.height = height; }

    public int getTransformationInterpolationDuration() { return transformationInterpolationDuration; }

    public void setTransformationInterpolationDuration(int duration) { this.transformationInterpolationDuration = duration; }

    public int getTransformationInterpolationDelay() { return transformationInterpolationDelay; }

    public void setTransformationInterpolationDelay(int delay) { this.transformationInterpolationDelay = delay; }

    public Transformation getTransformation() { return transformation; }

    public void setTransformation(Transformation transformation) { this.transformation = transformation; }

    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.EMPTY;
        private ItemDisplayContext itemTransform = ItemDisplayContext.NONE;

        public ItemDisplay(EntityType<?> type, Level level) { super(type, level); }

        public void setItemStack(ItemStack itemStack) { this.itemStack = itemStack; }

        public ItemStack getItemStack() { return itemStack; }

        public void setItemTransform(ItemDisplayContext itemTransform) { this.itemTransform = itemTransform; }
    }
}
