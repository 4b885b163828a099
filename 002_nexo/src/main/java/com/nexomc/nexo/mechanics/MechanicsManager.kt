package com.nexomc.nexo.mechanics

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.utils.childSections
import com.nexomc.nexo.utils.logs.Logs
import com.tcoded.folialib.wrapper.task.WrappedTask
import org.bukkit.Bukkit
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener

object MechanicsManager {
    /** The factory of each mechanic id, created by [load] from the constructors given to [registerMechanicFactory]. */
    @JvmField
    val FACTORIES_BY_MECHANIC_ID = LinkedHashMap<String, MechanicFactory>()
    private val constructors = LinkedHashMap<String, () -> MechanicFactory?>()
    private val tasks = LinkedHashMap<String, MutableList<WrappedTask>>()
    private val listeners = LinkedHashMap<String, MutableList<Listener>>()

    /**
     * Adds a mechanic; [constructor] runs at each [load], a null result leaves the mechanic off.
     */
    fun registerMechanicFactory(mechanicID: String, constructor: () -> MechanicFactory?) {
        constructors[mechanicID] = constructor
    }

    /** Creates every registered factory; items loaded afterwards are parsed into them. */
    fun load() {
        constructors.forEach { (mechanicID, constructor) ->
            runCatching { constructor() }
                .onFailure { Logs.logError("Failed to load mechanic $mechanicID: ${it.message}") }
                .getOrNull()?.let { FACTORIES_BY_MECHANIC_ID[mechanicID] = it }
        }
    }

    /** Cancels the tasks and unregisters the listeners of every mechanic, then drops the factories. */
    fun unload() {
        tasks.values.forEach { it.forEach(WrappedTask::cancel) }
        tasks.clear()
        listeners.values.forEach { it.forEach(HandlerList::unregisterAll) }
        listeners.clear()
        FACTORIES_BY_MECHANIC_ID.clear()
    }

    /**
     * Hands each child of the item's `Mechanics` section to the factory registered by that id.
     */
    fun parseMechanics(itemSection: ConfigurationSection) {
        val mechanics = itemSection.getConfigurationSection("Mechanics") ?: return
        mechanics.childSections().forEach { (mechanicID, section) ->
            val factory = FACTORIES_BY_MECHANIC_ID[mechanicID] ?: return@forEach
            runCatching { factory.parse(section) }
                .onFailure { Logs.logError("Failed to parse mechanic $mechanicID of ${itemSection.name}: ${it.message}") }
        }
    }

    fun registerTask(mechanicID: String, task: WrappedTask) {
        tasks.getOrPut(mechanicID) { mutableListOf() } += task
    }

    fun registerListeners(mechanicID: String, vararg listeners: Listener) {
        listeners.forEach { Bukkit.getPluginManager().registerEvents(it, NexoPlugin.instance()) }
        this.listeners.getOrPut(mechanicID) { mutableListOf() } += listeners
    }
}
