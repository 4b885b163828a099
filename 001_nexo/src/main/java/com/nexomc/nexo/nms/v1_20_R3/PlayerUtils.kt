/*
 * Adds nothing beyond IPlayerUtils for this server version.
 */
package com.nexomc.nexo.nms.v1_20_R3

import com.nexomc.nexo.nms.IPlayerUtils

class PlayerUtils : IPlayerUtils
