// Stand-in for the server's NumberRangeInput control.
package net.minecraft.server.dialog.input;

import net.minecraft.network.chat.Component;

public record NumberRangeInput(int width, Component label, String labelFormat, RangeInfo rangeInfo) implements InputControl {
    public record RangeInfo(float start, float end, java.util.Optional<Float> initial, java.util.Optional<Float> step) {}
}
