package com.nexomc.nexo.nms.v1_20_R3

import com.nexomc.nexo.nms.IItemUtils

/**
 * Adds nothing beyond IItemUtils for this version.
 */
class ItemUtils : IItemUtils
