/*
 * Lets a reader see serverbound pick-item-from-block packets without changing them; the reader
 * runs only for that exact class, and every packet is returned as received.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ServerboundPickItemFromBlockPacket

internal class ServerboundPickItemFromBlockReader(private val reader: (ServerboundPickItemFromBlockPacket) -> Unit) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        if (packet.javaClass == ServerboundPickItemFromBlockPacket::class.java) reader(packet as ServerboundPickItemFromBlockPacket)
        return packet
    }
}
