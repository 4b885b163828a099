// Stand-in for Paper's NoticeType: a dialog with one button.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

public record NoticeType(ActionButton action) implements DialogType {}
