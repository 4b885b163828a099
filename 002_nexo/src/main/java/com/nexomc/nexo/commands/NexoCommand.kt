/*
 * Registers the /nexo Brigadier tree through Paper's lifecycle COMMANDS event and supplies builder
 * extensions for permission checks and for running code as a player or as the sender.
 * registerCommand builds the root literal, lets multipackCommand attach its branch, adds reload,
 * then registers the built node. Each executes helper returns SINGLE_SUCCESS, so problems reach
 * the user through messages rather than command results.
 */
package com.nexomc.nexo.commands

import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.ArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.configs.Message
import io.papermc.paper.command.brigadier.CommandSourceStack
import io.papermc.paper.command.brigadier.Commands
import io.papermc.paper.command.brigadier.argument.ArgumentTypes
import io.papermc.paper.command.brigadier.argument.resolvers.selector.PlayerSelectorArgumentResolver
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

object NexoCommand {

    fun registerCommand() {
        // The tree is built inside the handler, so a fresh tree is built whenever the event fires.
        NexoPlugin.instance().lifecycleManager.registerEventHandler(LifecycleEvents.COMMANDS) { event ->
            val root = Commands.literal("nexo")
            multipackCommand(root)
            root.then(Commands.literal("reload").withPermission("nexo.command.reload").executesSender { sender, _ ->
                NexoPlugin.instance().reload()
                Message.RELOAD.send(sender)
            })
            // The description is given and the alias list is empty.
            event.registrar().register(root.build(), "Nexo's commands", emptyList())
        }
    }

    /**
     * Brigadier's requires hides the node from senders without the permission and stops them
     * running it or anything beneath it.
     */
    fun <B : ArgumentBuilder<CommandSourceStack, B>> B.withPermission(permission: String): B =
        requires { it.sender.hasPermission(permission) }

    fun <B : ArgumentBuilder<CommandSourceStack, B>> B.executesPlayer(block: (Player) -> Unit): B = executes { ctx ->
        (ctx.source.executor as? Player)?.let(block) ?: Message.NOT_PLAYER.send(ctx.source.sender)
        Command.SINGLE_SUCCESS
    }

    fun <B : ArgumentBuilder<CommandSourceStack, B>> B.executesSender(block: (CommandSender, CommandContext<CommandSourceStack>) -> Unit): B =
        executes { ctx ->
            block(ctx.source.sender, ctx)
            Command.SINGLE_SUCCESS
        }

    /**
     * Runs [block] for the sender, or with an optional trailing player argument for the players it names,
     * which needs [permission].
     */
    fun RequiredArgumentBuilder<CommandSourceStack, *>.withOthers(
        permission: String,
        block: (targets: Collection<CommandSender>, CommandContext<CommandSourceStack>) -> Unit,
    ): ArgumentBuilder<CommandSourceStack, *> = executesSender { sender, ctx -> block(listOf(sender), ctx) }
        .then(Commands.argument("player", ArgumentTypes.players()).withPermission(permission).executesSender { _, ctx ->
            block(ctx.getArgument("player", PlayerSelectorArgumentResolver::class.java).resolve(ctx.source), ctx)
        })
}
