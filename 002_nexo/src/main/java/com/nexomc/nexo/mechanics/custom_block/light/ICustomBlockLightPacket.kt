/*
 * Marker type for stored light packets; it declares no members.
 */
package com.nexomc.nexo.mechanics.custom_block.light

interface ICustomBlockLightPacket
