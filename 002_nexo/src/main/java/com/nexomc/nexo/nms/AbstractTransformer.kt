package com.nexomc.nexo.nms

import org.bukkit.entity.Player

/** A [Transformer] of what is sent to one [player]. */
abstract class AbstractTransformer<T>(val player: Player) : Transformer<T>
