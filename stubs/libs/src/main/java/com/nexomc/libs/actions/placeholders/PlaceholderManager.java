// Stand-in for the actions library's PlaceholderManager: runs every registered provider that fits the target.
package com.nexomc.libs.actions.placeholders;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlaceholderManager {
    private final List<PlaceholderProvider<?>> providers = new CopyOnWriteArrayList<>();

    public void register(PlaceholderProvider<?> provider) { providers.add(provider); }

    @SuppressWarnings("unchecked")
    public <T> String replace(T target, String input) {
        String result = input;
        for (PlaceholderProvider<?> provider : providers)
            if (provider.getType().isInstance(target)) result = ((PlaceholderProvider<T>) provider).replace(target, result);
        return result;
    }
}
