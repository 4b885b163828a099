/*
 * Keeps each player's multipack choices in persistent data as a list of enabled template ids only.
 * `getSelections` expands that list into an on/off map over the currently configured templates,
 * and `enabledTemplates` adds required templates and the defaults. `toggleTemplate` flips one
 * choice and switches off any conflicting templates before writing. `syncSelections` fills in the
 * defaults when the player has nothing stored.
 */
package com.nexomc.nexo.pack.multipack

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.utils.CustomDataTypes
import io.papermc.paper.persistence.PersistentDataContainerView
import org.bukkit.Bukkit
import org.bukkit.NamespacedKey
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player

object PlayerPackData {
    private val MULTIPACK_KEY = NamespacedKey(NexoPlugin.instance(), "multipack_selections")

    /**
     * An online player's own container is used; otherwise the player is looked up again by UUID.
     */
    private fun persistentDataContainer(player: OfflinePlayer): PersistentDataContainerView {
        return if (player is Player) player.persistentDataContainer
        else Bukkit.getOfflinePlayer(player.uniqueId).persistentDataContainer
    }

    /**
     * A required template is always included; any other template uses the stored choice, or its
     * `default` when it has no entry.
     */
    fun enabledTemplates(player: OfflinePlayer): Set<String> {
        val manager = NexoPlugin.instance().multipackManager()
        if (!manager.isEnabled()) return emptySet()
        val selections = getSelections(player)
        return manager.templates
            .filter { it.required || selections.getOrDefault(it.id, it.default) }
            .map { it.id }
            .toSet()
    }

    /**
     * With nothing stored, this returns an empty map so that defaults apply. Once a list exists,
     * every current template gets an entry (false if not listed), so defaults stop applying and
     * stored ids with no matching template are dropped.
     */
    fun getSelections(player: OfflinePlayer): Map<String, Boolean> {
        val pdc = persistentDataContainer(player)
        val enabledIds = pdc.get(MULTIPACK_KEY, CustomDataTypes.STRING_LIST) ?: return emptyMap()
        val manager = NexoPlugin.instance().multipackManager()
        return manager.templates.associate { it.id to enabledIds.contains(it.id) }
    }

    /**
     * Only true entries are written, so false and absent look the same in storage.
     */
    fun setSelections(player: Player, selections: Map<String, Boolean>) {
        val enabledIds = selections.filterValues { it }.keys.toList()
        player.persistentDataContainer.set(MULTIPACK_KEY, CustomDataTypes.STRING_LIST, enabledIds)
    }

    /**
     * Returns null for unknown or required templates, otherwise the new state.
     */
    fun toggleTemplate(player: Player, templateId: String): Boolean? {
        val manager = NexoPlugin.instance().multipackManager()
        val template = manager.templates.find { it.id == templateId } ?: return null
        if (template.required) return null

        val selections = getSelections(player).toMutableMap()
        val currentlyEnabled = selections.getOrDefault(templateId, template.default)
        val newState = !currentlyEnabled
        selections[templateId] = newState

        // Conflicts are only resolved when enabling; disabling never turns other templates on.
        if (newState) {
            for (other in manager.templates) {
                if (template.conflictsWith(other)) selections[other.id] = false
            }
        }

        setSelections(player, selections)
        return newState
    }

    fun syncSelections(player: Player) {
        val manager = NexoPlugin.instance().multipackManager()
        if (!manager.isEnabled()) return

        val selections = getSelections(player).toMutableMap()
        val validIds = manager.templates.map { it.id }.toSet()
        selections.keys.removeAll { it !in validIds }

        for (template in manager.templates) {
            // Existing choices are kept; an entry is added only where none exists, so with nothing
            // stored the list becomes the default and required templates.
            selections.putIfAbsent(template.id, template.default || template.required)
        }

        setSelections(player, selections)
    }
}
