// Stand-in for the actions library's PlaceholderProvider: replaces placeholders in an action's text for one kind of target.
package com.nexomc.libs.actions.placeholders;

public interface PlaceholderProvider<T> {
    Class<T> getType();

    String replace(T target, String input);
}
