// Stand-in for the actions library's ComponentParser: the extra parts an action line may carry per target type (none are used here).
package com.nexomc.libs.actions.components;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ComponentParser {
    private final Set<Class<?>> types = ConcurrentHashMap.newKeySet();

    public void registerDefaults(Class<?> type) { types.add(type); }
}
