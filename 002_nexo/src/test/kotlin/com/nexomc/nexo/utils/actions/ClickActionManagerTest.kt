/*
 * Starts a host server for the class and registers a ping command that records the sender's name
 * and its one-word argument. The test then runs three YAML click-action lines through the
 * plug-in's click action manager for a joined player and compares the recorded pings.
 */
package com.nexomc.nexo.utils.actions

import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.nexomc.nexo.NexoPlugin
import io.papermc.paper.command.brigadier.CommandSourceStack
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostScheduler
import paper.host.HostServer
import java.io.File

class ClickActionManagerTest {

    @Test
    fun `click actions from config run their commands as the console or the player, with the player's name filled in`() {
        val config = YamlConfiguration().apply {
            loadFromString("clickActions: ['[console] ping <player>', '[player] ping me', '[unknown] ping x']")
        }
        val player = server.join("Steve")
        val manager = NexoPlugin.instance().clickActionManager

        (Bukkit.getScheduler() as HostScheduler).callSync {
            manager.run(player, manager.parse(Player::class.java, config.getStringList("clickActions")))
        }

        // Traced: '[console] ping <player>' becomes 'ping Steve' sent by the console, which
        // records CONSOLE:Steve. '[player] ping me' records Steve:me. The [unknown] line is
        // expected to add nothing.
        assertEquals(listOf("CONSOLE:Steve", "Steve:me"), pings)
    }

    companion object {
        /**
         * The command and the test share this list and nothing clears it, so the exact-list check
         * holds only while one test dispatches ping.
         */
        private val pings = mutableListOf<String>()
        private lateinit var server: HostServer

        @BeforeAll
        @JvmStatic
        fun start() {
            // The empty lambda discards the host's log lines, which the other host tests collect
            // through this same parameter.
            server = HostServer("1.21.10") {}
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
            server.commands().dispatcher.register(LiteralArgumentBuilder.literal<CommandSourceStack>("ping").then(
                RequiredArgumentBuilder.argument<CommandSourceStack, String>("who", StringArgumentType.word()).executes { ctx ->
                    pings += ctx.source.sender.name + ":" + ctx.getArgument("who", String::class.java)
                    1
                }
            ))
        }

        @AfterAll
        @JvmStatic
        fun stop() = server.stop()
    }
}
