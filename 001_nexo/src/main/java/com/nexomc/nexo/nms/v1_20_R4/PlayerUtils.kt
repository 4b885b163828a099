/*
 * Declares the player utilities with nothing beyond what IPlayerUtils provides.
 */
package com.nexomc.nexo.nms.v1_20_R4

import com.nexomc.nexo.nms.IPlayerUtils

class PlayerUtils : IPlayerUtils
