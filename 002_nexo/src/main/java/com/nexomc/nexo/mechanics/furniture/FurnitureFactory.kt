package com.nexomc.nexo.mechanics.furniture

import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.mechanics.MechanicFactory
import com.nexomc.nexo.mechanics.MechanicsManager
import com.nexomc.nexo.mechanics.furniture.compatibility.ModelEngineCompatibility
import com.nexomc.nexo.mechanics.furniture.culling.CullingTask
import com.nexomc.nexo.mechanics.furniture.culling.FurnitureCullingManager
import com.nexomc.nexo.mechanics.furniture.listeners.FurnitureExplosionListener
import com.nexomc.nexo.mechanics.furniture.listeners.FurniturePacketListener
import com.nexomc.nexo.mechanics.furniture.particles.FurnitureParticleManager
import com.nexomc.nexo.mechanics.furniture.preview.FurniturePreviewListener
import com.nexomc.nexo.nms.NMSHandlers
import com.nexomc.nexo.utils.PluginUtils
import com.nexomc.nexo.utils.SchedulerUtils
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.ItemStack

/**
 * Parses `Mechanics.furniture` into [FurnitureMechanic]s. Created with the mechanics, it registers
 * the furniture listeners (ModelEngine's too when it is on the server) and starts the particle and
 * culling tasks, all dropped when the mechanics unload.
 */
class FurnitureFactory : MechanicFactory("furniture") {

    /** Furniture placed on wood or stone sounds like Nexo's blocks instead of vanilla's. */
    val customSounds = true

    init {
        instance = this
        val particleManager = FurnitureParticleManager()
        val cullingManager = FurnitureCullingManager(
            Settings.FURNITURE_CULLING.toBool(), Settings.FURNITURE_CULLING_FORCE.toBool(),
            Settings.FURNITURE_CULLING_IGNORE_WIDTH.toDouble(0.0).toFloat(), Settings.FURNITURE_CULLING_IGNORE_HEIGHT.toDouble(0.0).toFloat(),
            Settings.FURNITURE_CULLING_MIN_DISTANCE.toDouble(0.0).let { it * it }..Settings.FURNITURE_CULLING_MAX_DISTANCE.toDouble(64.0).let { it * it },
        )
        registerListeners(FurnitureExplosionListener(), particleManager, FurniturePreviewListener(), FurniturePacketListener(cullingManager))
        if (PluginUtils.isModelEngineEnabled()) registerListeners(ModelEngineCompatibility())
        particleManager.startTask(mechanicID)
        MechanicsManager.registerTask(mechanicID, SchedulerUtils.runTimer(20, 1, CullingTask(cullingManager)::run))
    }

    override fun parse(section: ConfigurationSection): FurnitureMechanic =
        FurnitureMechanic(this, section).also(::addToImplemented)

    override fun getMechanic(itemID: String?): FurnitureMechanic? = super.getMechanic(itemID) as? FurnitureMechanic

    override fun getMechanic(itemStack: ItemStack?): FurnitureMechanic? = super.getMechanic(itemStack) as? FurnitureMechanic

    /** The packet manager of the server's version module. */
    fun packetManager(): IFurniturePacketManager = NMSHandlers.handler().furniturePacketManager()

    companion object {
        private var instance: FurnitureFactory? = null

        /** The furniture factory of the loaded mechanics, or null before they load. */
        @JvmStatic
        fun instance() = instance
    }
}
