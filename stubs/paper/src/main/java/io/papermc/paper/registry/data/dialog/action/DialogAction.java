// Stand-in for Paper's DialogAction: what a dialog button does.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.nbt.api.BinaryTagHolder;
import net.kyori.adventure.text.event.ClickEvent;

public sealed interface DialogAction {
    static StaticAction staticAction(ClickEvent value) { return new StaticAction(value); }

    static CommandTemplateAction commandTemplate(String template) { return new CommandTemplateAction(template); }

    static CustomClickAction customClick(Key id, BinaryTagHolder additions) { return new CustomClickAction(id, additions); }

    record StaticAction(ClickEvent value) implements DialogAction {}

    record CommandTemplateAction(String template) implements DialogAction {}

    record CustomClickAction(Key id, BinaryTagHolder additions) implements DialogAction {}
}
