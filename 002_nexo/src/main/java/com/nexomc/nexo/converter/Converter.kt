package com.nexomc.nexo.converter

/**
 * The converters of items from other plug-ins, as the version modules read them.
 */
class Converter {
    val itemsadderConverter = ItemsAdderConverter
}
