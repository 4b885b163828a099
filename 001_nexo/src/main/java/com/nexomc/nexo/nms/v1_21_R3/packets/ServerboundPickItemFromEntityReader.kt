/*
 * Lets a reader see serverbound pick-item-from-entity packets without changing them; the reader
 * runs only for that exact class, and every packet is returned as received.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ServerboundPickItemFromEntityPacket

internal class ServerboundPickItemFromEntityReader(private val reader: (ServerboundPickItemFromEntityPacket) -> Unit) : (Packet<*>) -> Packet<*> {
    override fun invoke(packet: Packet<*>): Packet<*> {
        if (packet.javaClass == ServerboundPickItemFromEntityPacket::class.java) reader(packet as ServerboundPickItemFromEntityPacket)
        return packet
    }
}
