// Stand-in for the resource-pack library team.unnamed.creative: the variants one blockstate entry picks from (by weight).
package team.unnamed.creative.blockstate;

import java.util.List;

public record MultiVariant(List<Variant> variants) {
    public MultiVariant {
        variants = List.copyOf(variants);
    }

    public static MultiVariant of(List<Variant> variants) {
        return new MultiVariant(variants);
    }
}
