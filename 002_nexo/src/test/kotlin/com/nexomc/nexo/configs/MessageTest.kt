/*
 * Each test starts a fresh host server with the built plugin and a messages.yml written
 * beforehand, then looks for lines in what the host logs. One sends a message with a template tag
 * to a joined player; the other runs a player-only Brigadier command from the console and expects
 * the shipped NOT_PLAYER text.
 */
package com.nexomc.nexo.configs

import com.mojang.brigadier.CommandDispatcher
import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.commands.NexoCommand.executesPlayer
import com.nexomc.nexo.utils.AdventureUtils
import io.papermc.paper.command.brigadier.CommandSourceStack
import io.papermc.paper.command.brigadier.Commands
import org.bukkit.command.CommandSender
import org.bukkit.entity.Entity
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import paper.host.HostServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class MessageTest {
    private val dataFolder = File("plugins/Nexo")
    private val log = CopyOnWriteArrayList<String>()
    private val server = HostServer("1.21.10") { log += it }

    @BeforeEach
    fun start() {
        dataFolder.deleteRecursively()
        dataFolder.mkdirs()
        // Written before start, so the plugin reads this text for multipack.template.enabled from
        // its folder.
        dataFolder.resolve("messages.yml").writeText("multipack:\n  template:\n    enabled: '<template> is on'\n")
        server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
    }

    @AfterEach
    fun stop() {
        server.stop()
        dataFolder.deleteRecursively()
    }

    @Test
    fun `a message from the plugin folder reaches the player with its tag resolved`() {
        val player = server.join("Steve")
        Message.MULTIPACK_TEMPLATE_ENABLED.send(player, AdventureUtils.tagResolver("template", "dark_ui"))
        // The host logs a message to a player as "[Steve <-]" followed by the text, here with
        // <template> replaced by dark_ui.
        assertTrue("[Steve <-] dark_ui is on" in log, log.toString())
    }

    @Test
    fun `a player-only command answers the console with the shipped NOT_PLAYER message`() {
        val dispatcher = CommandDispatcher<CommandSourceStack>()
        dispatcher.register(Commands.literal("menu").executesPlayer { it.sendMessage("menu") })
        // A source whose sender is the console and which has no executing entity, so
        // executesPlayer must answer with the message instead of running the handler.
        dispatcher.execute("menu", object : CommandSourceStack {
            override fun getSender(): CommandSender = server.consoleSender
            override fun getExecutor(): Entity? = null
        })
        assertTrue("Only a player can run this command" in log, log.toString())
    }
}
