// Stand-in for the actions library's ActionMeta: the text an action line gives its action, with placeholders applied per target.
package com.nexomc.libs.actions;

import com.nexomc.libs.actions.placeholders.PlaceholderManager;

public final class ActionMeta<T> {
    private final String rawData;
    private final PlaceholderManager placeholders;

    public ActionMeta(String rawData, PlaceholderManager placeholders) {
        this.rawData = rawData;
        this.placeholders = placeholders;
    }

    public String getParsedData(T target) { return placeholders.replace(target, rawData); }
}
