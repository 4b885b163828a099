// Stand-in for the actions library's Action: one step run for a target.
package com.nexomc.libs.actions;

public abstract class Action<T> {
    private final ActionMeta<T> meta;

    protected Action(ActionMeta<T> meta) { this.meta = meta; }

    public ActionMeta<T> getMeta() { return meta; }

    public abstract void run(T target);
}
