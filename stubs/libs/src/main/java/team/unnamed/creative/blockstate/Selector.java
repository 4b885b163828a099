// Stand-in for the resource-pack library team.unnamed.creative: one multipart case of a blockstate: applied when its condition holds (always when it has none).
package team.unnamed.creative.blockstate;

import org.jetbrains.annotations.Nullable;

public record Selector(@Nullable Condition condition, MultiVariant variant) {
    public static Selector of(@Nullable Condition condition, MultiVariant variant) {
        return new Selector(condition, variant);
    }
}
