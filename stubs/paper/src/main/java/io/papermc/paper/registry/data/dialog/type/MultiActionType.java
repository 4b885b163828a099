// Stand-in for Paper's MultiActionType: a dialog with a list of buttons.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;
import java.util.List;

public record MultiActionType(List<ActionButton> actions) implements DialogType {
    public record Builder(List<ActionButton> actions) {
        public MultiActionType build() { return new MultiActionType(actions); }
    }
}
