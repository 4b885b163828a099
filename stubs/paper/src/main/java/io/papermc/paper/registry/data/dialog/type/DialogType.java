// Stand-in for Paper's DialogType: how a dialog lays out its buttons.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.set.RegistrySet;
import java.util.List;

public sealed interface DialogType permits NoticeType, ConfirmationType, MultiActionType, DialogListType, ServerLinksType {
    static NoticeType notice(ActionButton action) { return new NoticeType(action); }

    static ConfirmationType confirmation(ActionButton yesButton, ActionButton noButton) { return new ConfirmationType(yesButton, noButton); }

    static MultiActionType.Builder multiAction(List<ActionButton> actions) { return new MultiActionType.Builder(List.copyOf(actions)); }

    static DialogListType.Builder dialogList(RegistrySet<Dialog> dialogs) { return new DialogListType.Builder(dialogs); }

    static ServerLinksType serverLinks(ActionButton exitAction, int columns, int buttonWidth) { return new ServerLinksType(exitAction, columns, buttonWidth); }
}
