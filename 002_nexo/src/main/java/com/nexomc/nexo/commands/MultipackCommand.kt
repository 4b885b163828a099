/*
 * Registers the multipack subtree under the given root: opening the pack menu for yourself or
 * selected players, listing templates with their resolved on/off state, toggling a template and
 * resending the pack, and printing a debug dump. Each branch is a Brigadier builder that gets its
 * children before it is attached to its parent, with menuOwnBuilder as the subtree's top node. The
 * list and debug branches read PlayerPackData and the multipack manager's templates. Toggle
 * changes the player's selection and then pushes a fresh pack through the pack server.
 */
package com.nexomc.nexo.commands

import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.configs.Message
import com.nexomc.nexo.pack.multipack.PlayerPackData
import com.nexomc.nexo.utils.AdventureUtils

import io.papermc.paper.command.brigadier.CommandSourceStack
import io.papermc.paper.command.brigadier.Commands
import io.papermc.paper.command.brigadier.argument.ArgumentTypes
import io.papermc.paper.command.brigadier.argument.resolvers.selector.PlayerSelectorArgumentResolver

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.text.format.TextDecoration

import org.bukkit.entity.Player

fun multipackCommand(root: LiteralArgumentBuilder<CommandSourceStack>) {
    with(NexoCommand) {
        // /nexo multipack
        // /nexo multipack menu [targets]
        val menuOwnBuilder = Commands.literal("multipack").withPermission("nexo.command.multipack").executesPlayer { player ->
            NexoPlugin.instance().multipackManager().openGui(player)
        }
        // The bare "multipack" node and the "menu" node both open the executing player's own menu;
        // only the targets argument below reaches other players.
        val menuOtherBuilder = Commands.literal("menu").withPermission("nexo.command.multipack.menu").executesPlayer { player ->
            NexoPlugin.instance().multipackManager().openGui(player)
        }
        val menuTargetsBuilder = Commands.argument("targets", ArgumentTypes.players()).withPermission("nexo.command.multipack.menu.other")
        val menuTargetsExecBuilder = menuTargetsBuilder.executesSender { _, ctx ->
            val resolver = ctx.getArgument("targets", PlayerSelectorArgumentResolver::class.java)
            // The selector is resolved against the command source, so it can match zero, one or
            // many players, and each one gets the menu.
            resolver.resolve(ctx.source).forEach { player ->
                NexoPlugin.instance().multipackManager().openGui(player)
            }
        }
        // The targets child goes onto the menu node before the menu node is added to multipack, so
        // the built tree already contains it.
        menuOtherBuilder.then(menuTargetsExecBuilder)
        menuOwnBuilder.then(menuOtherBuilder)

        // /nexo multipack list
        menuOwnBuilder.then(Commands.literal("list").executesPlayer { player ->
            val mgr = NexoPlugin.instance().multipackManager()
            if (!mgr.isEnabled()) {
                Message.MULTIPACK_NOT_ENABLED.send(player)
                return@executesPlayer
            }

            val selections = PlayerPackData.getSelections(player)
            player.sendMessage(Component.text("--- Multipack Templates ---", NamedTextColor.GOLD, TextDecoration.BOLD))
            for (template in mgr.templates) {
                // A required template always counts as on. Otherwise the player's stored choice
                // wins, and the template default applies only when nothing is stored. For example,
                // with default=true and a stored false, the template shows as disabled.
                val enabled = template.required || selections.getOrDefault(template.id, template.default)
                val status = if (enabled) NamedTextColor.GREEN else NamedTextColor.RED
                val statusText = if (enabled) "enabled" else "disabled"
                // Required is checked first, so a template that is both required and default is
                // tagged only as [required].
                val typeTag = when {
                    template.required -> Component.text(" [required]", NamedTextColor.DARK_RED)
                    template.default -> Component.text(" [default]", NamedTextColor.YELLOW)
                    else -> Component.empty()
                }
                player.sendMessage(
                    Component.text(" - ", NamedTextColor.GRAY)
                        .append(Component.text(template.id, NamedTextColor.AQUA))
                        .append(Component.text(": ", NamedTextColor.GRAY))
                        .append(Component.text(statusText, status))
                        .append(typeTag)
                )
            }
        })

        // /nexo multipack toggle <template> [player]
        val toggleBuilder = Commands.literal("toggle").withPermission("nexo.command.multipack.toggle")
        val templateBuilder = Commands.argument("template", StringArgumentType.word()).suggests { _, builder ->
            val mgr = NexoPlugin.instance().multipackManager()
            // Only templates that are not required are suggested. Any other word can still be
            // typed, and toggleTemplate decides whether it is valid.
            mgr.templates.filter { !it.required }.forEach { builder.suggest(it.id) }
            builder.buildFuture()
        }
        val withPlayerBuilder = templateBuilder.withOthers("nexo.command.multipack.toggle") { targets, ctx ->
            val templateId = ctx.getArgument("template", String::class.java)
            // The placeholder resolver is built once and reused for every target's message.
            val parsed = AdventureUtils.tagResolver("template", templateId)

            for (sender in targets) {
                // Targets that are not players, such as the console, get NOT_PLAYER and are
                // skipped without ending the loop.
                if (sender !is Player) {
                    Message.NOT_PLAYER.send(sender)
                    continue
                }
                val result = PlayerPackData.toggleTemplate(sender, templateId)
                // toggleTemplate returns null for an id it rejects, so no pack is sent. Otherwise
                // it returns the new state, and either state triggers a resend of the pack.
                when (result) {
                    null -> Message.MULTIPACK_TEMPLATE_INVALID.send(sender, parsed)
                    true -> {
                        Message.MULTIPACK_TEMPLATE_ENABLED.send(sender, parsed)
                        NexoPlugin.instance().packServer().sendPack(sender)
                    }
                    false -> {
                        Message.MULTIPACK_TEMPLATE_DISABLED.send(sender, parsed)
                        NexoPlugin.instance().packServer().sendPack(sender)
                    }
                }
            }
        }
        toggleBuilder.then(withPlayerBuilder)
        menuOwnBuilder.then(toggleBuilder)

        // /nexo multipack debug [targets]
        val debugBuilder = Commands.literal("debug").withPermission("nexo.command.multipack.debug")
        val debugExec = debugBuilder.executesPlayer { player ->
            debugPlayer(player)
        }
        val debugTargetsBuilder = Commands.argument("targets", ArgumentTypes.players()).withPermission("nexo.command.multipack.debug.others")
        val debugTargetsExec = debugTargetsBuilder.executesSender { _, ctx ->
            val resolver = ctx.getArgument("targets", PlayerSelectorArgumentResolver::class.java)
            resolver.resolve(ctx.source).forEach { player ->
                debugPlayer(player)
            }
        }
        // The targets argument hangs under the debug literal, so a bare debug inspects the
        // executor and debug <targets> inspects each matched player.
        debugExec.then(debugTargetsExec)
        menuOwnBuilder.then(debugExec)

        // Children are built when attached, so the root is attached last
        root.then(menuOwnBuilder)
    }
}

/**
 * Shows the raw stored selections next to the resolved enabled set, so a gap between a player's
 * choices and what actually applies can be seen.
 */
private fun debugPlayer(player: Player) {
    val mgr = NexoPlugin.instance().multipackManager()
    if (!mgr.isEnabled()) {
        Message.MULTIPACK_NOT_ENABLED.send(player)
        return
    }
    // The on/off state shown per template comes from this resolved set, not from the raw
    // selections that list uses.
    val enabledIds = PlayerPackData.enabledTemplates(player)
    val selections = PlayerPackData.getSelections(player)
    player.sendMessage(Component.text("--- Multipack Debug ---", NamedTextColor.GOLD))
    player.sendRichMessage("<gray>Templates loaded: <white>${mgr.templates.size}")
    player.sendRichMessage("<gray>Player selections: <white>$selections")
    player.sendRichMessage("<gray>Resolved enabled: <white>$enabledIds")
    for (template in mgr.templates) {
        val on = template.id in enabledIds
        // Color precedence runs required, then enabled default, then enabled, then gray. A
        // required template stays dark red even if it is missing from the enabled set.
        val color = when {
            template.required -> NamedTextColor.DARK_RED
            template.default && on -> NamedTextColor.YELLOW
            on -> NamedTextColor.GREEN
            else -> NamedTextColor.GRAY
        }
        // The conflicts suffix is added only when the list is non-empty, so templates without
        // conflicts show just req/def/on.
        val conflicts = if (template.conflictsWith.isNotEmpty()) " conflicts=${template.conflictsWith}" else ""
        player.sendMessage(
            Component.text("  ${template.id}", color).append(Component.text(" req=${template.required} def=${template.default} on=$on$conflicts", NamedTextColor.DARK_GRAY))
        )
    }
}
