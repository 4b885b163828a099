// Stand-in for the actions library's ActionManager: action ids to constructors; parses "[id] text" lines and runs them.
package com.nexomc.libs.actions;

import com.nexomc.libs.actions.components.ComponentParser;
import com.nexomc.libs.actions.placeholders.PlaceholderManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionManager {
    private static final Pattern LINE = Pattern.compile("^\\[(\\w+)]\\s*(.*)$");
    private final Map<Class<?>, Map<String, ActionCreator<?>>> creators = new ConcurrentHashMap<>();
    private final PlaceholderManager placeholderManager = new PlaceholderManager();
    private final ComponentParser componentParser = new ComponentParser();
    private final Logger logger;

    protected ActionManager(Logger logger) { this.logger = logger; }

    public PlaceholderManager getPlaceholderManager() { return placeholderManager; }

    public ComponentParser getComponentParser() { return componentParser; }

    /** The library's own actions for this target type; the plug-in registers all it uses itself. */
    public void registerDefaults(Class<?> type) { creators.computeIfAbsent(type, t -> new ConcurrentHashMap<>()); }

    public <T> void register(Class<T> type, String id, ActionCreator<T> creator) {
        creators.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).put(id.toLowerCase(), creator);
    }

    /** Lines of the form "[id] text"; a line of unknown form or id is logged and skipped. */
    @SuppressWarnings("unchecked")
    public <T> List<Action<T>> parse(Class<T> type, List<String> lines) {
        List<Action<T>> actions = new ArrayList<>();
        for (String line : lines) {
            Matcher matcher = LINE.matcher(line.trim());
            ActionCreator<T> creator = matcher.matches() ? (ActionCreator<T>) creators.getOrDefault(type, Map.of()).get(matcher.group(1).toLowerCase()) : null;
            if (creator == null) logger.warning("Unknown action: " + line);
            else actions.add(creator.create(new ActionMeta<>(matcher.group(2), placeholderManager)));
        }
        return actions;
    }

    public <T> void run(T target, List<Action<T>> actions) { actions.forEach(action -> action.run(target)); }

    @FunctionalInterface
    public interface ActionCreator<T> {
        Action<T> create(ActionMeta<T> meta);
    }
}
