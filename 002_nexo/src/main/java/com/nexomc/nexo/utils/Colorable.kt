package com.nexomc.nexo.utils

import org.bukkit.Color

/** An item part whose colour can be read and set; null means no colour. */
interface Colorable {
    var color: Color?
}
