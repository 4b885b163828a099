package com.nexomc.nexo.mechanics.furniture

/** A furniture pseudo-packet of a server version, turned into vanilla packets when written. */
interface IFurniturePacket
