// Stand-in for Paper's DialogType: how a dialog lays out its buttons (the multi-action layout only).
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;
import java.util.List;

public interface DialogType {
    static MultiActionType.Builder multiAction(List<ActionButton> actions) { return new MultiActionType.Builder(List.copyOf(actions)); }

    record MultiActionType(List<ActionButton> actions) implements DialogType {
        public record Builder(List<ActionButton> actions) {
            public MultiActionType build() { return new MultiActionType(actions); }
        }
    }
}
