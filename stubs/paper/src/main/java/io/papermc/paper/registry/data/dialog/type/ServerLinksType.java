// Stand-in for Paper's ServerLinksType: a dialog with a button for each of the server's links.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

public record ServerLinksType(ActionButton exitAction, int columns, int buttonWidth) implements DialogType {}
