package com.nexomc.nexo.mechanics.furniture.bed

/** A version's packets showing a player asleep on a furniture bed to those around. */
interface IFurnitureBedPacket {
    fun spawn()
    fun refresh()
    fun remove()
}
