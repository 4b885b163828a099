// Stand-in for the resource-pack library team.unnamed.creative: a legacy item-model override: the model shown when all predicates match.
package team.unnamed.creative.model;

import net.kyori.adventure.key.Key;

import java.util.List;

public record ItemOverride(Key model, List<ItemPredicate> predicate) {
    public ItemOverride {
        predicate = List.copyOf(predicate);
    }

    public static ItemOverride of(Key model, List<ItemPredicate> predicate) {
        return new ItemOverride(model, predicate);
    }
}
