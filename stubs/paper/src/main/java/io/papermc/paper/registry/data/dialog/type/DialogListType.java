// Stand-in for Paper's DialogListType: a dialog with a button for each of other dialogs.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.set.RegistrySet;

public record DialogListType(RegistrySet<Dialog> dialogs) implements DialogType {
    public record Builder(RegistrySet<Dialog> dialogs) {
        public DialogListType build() { return new DialogListType(dialogs); }
    }
}
