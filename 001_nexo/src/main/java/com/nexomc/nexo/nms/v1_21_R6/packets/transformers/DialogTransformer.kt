/*
 * Rebuilds a server dialog so that its text components go through a ComponentTransformer and its
 * item stacks go through an ItemTransformer, while every other field is copied across. The public
 * Dialog overload first rebuilds the shared CommonDialogData (title, external title, body, inputs)
 * and then rebuilds the subtype-specific buttons, exit actions or nested dialogs. Bodies, inputs
 * and buttons each have their own private overload. The Holder overload lets nested dialog lists
 * recurse through the same path.
 */
package com.nexomc.nexo.nms.v1_21_R6.packets.transformers

import com.nexomc.nexo.nms.Transformer
import net.minecraft.core.Holder
import net.minecraft.core.HolderSet
import net.minecraft.server.dialog.ActionButton
import net.minecraft.server.dialog.CommonButtonData
import net.minecraft.server.dialog.CommonDialogData
import net.minecraft.server.dialog.ConfirmationDialog
import net.minecraft.server.dialog.Dialog
import net.minecraft.server.dialog.DialogAction
import net.minecraft.server.dialog.DialogListDialog
import net.minecraft.server.dialog.Input
import net.minecraft.server.dialog.MultiActionDialog
import net.minecraft.server.dialog.NoticeDialog
import net.minecraft.server.dialog.ServerLinksDialog
import net.minecraft.server.dialog.body.DialogBody
import net.minecraft.server.dialog.body.ItemBody
import net.minecraft.server.dialog.body.PlainMessage
import net.minecraft.server.dialog.input.BooleanInput
import net.minecraft.server.dialog.input.NumberRangeInput
import net.minecraft.server.dialog.input.SingleOptionInput
import net.minecraft.server.dialog.input.TextInput

class DialogTransformer(
    private val componentTransformer: ComponentTransformer,
    private val itemTransformer: ItemTransformer,
) : Transformer<Dialog> {

    /**
     * The result is a direct holder around the rebuilt dialog, so a holder that referred to a
     * registry entry comes back as an inline value.
     */
    fun transform(input: Holder<Dialog>): Holder<Dialog> {
        return Holder.direct(transform(input.value()));
    }

    override fun transform(input: Dialog): Dialog {
        val common = input.common()
        val title = componentTransformer.transform(common.title())
        // An absent external title stays an empty Optional; only a present one is transformed.
        val subtitle = common.externalTitle().map { componentTransformer.transform(it) };
        val canCloseWithEscape = common.canCloseWithEscape()
        val blockingPause = common.pause()
        // The after-close action is passed through untouched; only displayed content is rebuilt.
        val afterAction: DialogAction? = common.afterAction()
        val body = common.body().map { transform(it) }
        val inputs = common.inputs().map { transform(it) }
        val commonData = CommonDialogData(title, subtitle, canCloseWithEscape, blockingPause, afterAction, body, inputs)

        // Dialog subtypes not listed here come back as the original object, so the commonData
        // built above is dropped for them.
        return when(input) {
            is ConfirmationDialog ->
                ConfirmationDialog(commonData, transform(input.yesButton()), transform(input.noButton()))
            is NoticeDialog ->
                NoticeDialog(commonData, transform(input.action()))
            is ServerLinksDialog ->
                ServerLinksDialog(commonData, input.exitAction().map { transform(it) }, input.columns(), input.buttonWidth())
            is MultiActionDialog -> {
                val actions = input.actions().map { transform(it) };
                val exitAction = input.exitAction().map { transform(it) }
                MultiActionDialog(commonData, actions, exitAction, input.columns())
            }
            is DialogListDialog -> {
                // Each nested dialog goes through the Holder overload, so a list of five dialogs
                // yields five direct holders in a new direct HolderSet, in the same order.
                val dialogs = HolderSet.direct(input.dialogs().map { transform(it) });
                val exitAction = input.exitAction().map { transform(it) }
                DialogListDialog(commonData, dialogs, exitAction, input.columns(), input.buttonWidth())
            }
            else -> input
        }
    }

    /**
     * Only the label and tooltip are transformed; the width and the click action are reused as
     * they are.
     */
    private fun transform(input: ActionButton): ActionButton {
        val label = componentTransformer.transform(input.button().label())
        val tooltip = input.button().tooltip().map { componentTransformer.transform(it) }
        val width = input.button().width()
        val button = CommonButtonData(label, tooltip, width)
        return ActionButton(button, input.action())
    }

    /**
     * The cast back to T holds because each branch builds the same concrete class it matched. An
     * ItemBody's description reaches this method again as a PlainMessage.
     */
    private fun <T: DialogBody> transform(input: T): T {
        return when(input) {
            is PlainMessage ->
                PlainMessage(componentTransformer.transform(input.contents()), input.width()) as T
            is ItemBody ->
                ItemBody(
                    itemTransformer.transform(input.item()),
                    input.description().map { transform(it) },
                    input.showDecorations(),
                    input.showTooltip(),
                    input.width(),
                    input.height()
                ) as T
            else -> input
        }
    }

    /**
     * Each known control type is rebuilt with a transformed label, and its entries, limits and
     * initial values are carried over. Unknown control types are reused unchanged.
     */
    private fun transform(input: Input): Input {
        val control = when (val control = input.control()) {
            is TextInput -> TextInput(control.width, componentTransformer.transform(control.label), control.labelVisible, control.initial, control.maxLength, control.multiline);
            is SingleOptionInput -> SingleOptionInput(control.width, control.entries, componentTransformer.transform(control.label), control.labelVisible)
            is BooleanInput -> BooleanInput(componentTransformer.transform(control.label), control.initial, control.onTrue, control.onFalse)
            is NumberRangeInput -> NumberRangeInput(control.width, componentTransformer.transform(control.label), control.labelFormat, control.rangeInfo)
            else -> control
        }
        // The original key is kept, so the submitted values are still reported under the same
        // name.
        return Input(input.key, control);
    }
}
