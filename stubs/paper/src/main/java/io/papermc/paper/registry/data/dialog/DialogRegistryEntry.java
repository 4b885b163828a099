// Stand-in for Paper's DialogRegistryEntry: what a dialog is made of.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.type.DialogType;

public interface DialogRegistryEntry {
    DialogBase base();

    DialogType type();

    interface Builder {
        Builder base(DialogBase base);

        Builder type(DialogType type);
    }
}
