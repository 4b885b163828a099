/*
 * Implements `IPlayerUtils` for this version and adds no members of its own.
 */
package com.nexomc.nexo.nms.v1_21_R2

import com.nexomc.nexo.nms.IPlayerUtils

class PlayerUtils : IPlayerUtils
