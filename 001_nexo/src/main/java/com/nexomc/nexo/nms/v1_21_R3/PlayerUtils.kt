/*
 * Empty player-utilities implementation for this server version.
 */
package com.nexomc.nexo.nms.v1_21_R3

import com.nexomc.nexo.nms.IPlayerUtils

class PlayerUtils : IPlayerUtils
