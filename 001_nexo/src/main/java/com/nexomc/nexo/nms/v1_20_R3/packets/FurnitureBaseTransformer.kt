/*
 * Routes only ClientboundFurnitureBasePacket instances to the wrapped function and returns any
 * other packet untouched, like the other single-type filters.
 */
package com.nexomc.nexo.nms.v1_20_R3.packets

import com.nexomc.nexo.nms.v1_20_R3.furniture.ClientboundFurnitureBasePacket
import net.minecraft.network.protocol.Packet

class FurnitureBaseTransformer(private val transformer: (Packet<*>) -> Packet<*>) :
    (Packet<*>) -> Packet<*> {
    /**
     * Because this is an is test, subclasses of the furniture packet class also match.
     */
    override fun invoke(packet: Packet<*>) =
        if (packet is ClientboundFurnitureBasePacket) transformer.invoke(packet) else packet

}
