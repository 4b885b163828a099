package com.nexomc.nexo.pack.multipack.gui

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.configs.Message
import com.nexomc.nexo.pack.multipack.PlayerPackData
import com.nexomc.nexo.utils.logs.Logs
import dev.triumphteam.gui.guis.Gui
import dev.triumphteam.gui.guis.GuiItem
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

/**
 * Multipack config menu. Renders from [MultipackMenuConfig] and edits a per-GUI pending
 * copy of the player's selections. Commit happens once on close.
 *
 * Per-slot rendering:
 *  - Toggle slots show `enabled-item` or `disabled-item` depending on the target's pending
 *    state; cycling slots show the item of the currently active entry.
 *  - When no such item is set, the slot's `base-item` is drawn instead.
 *  - With `allSlotsExceptFirstEmpty`, only the first cell shows the state item and the
 *    remaining cells get placeholders.
 */
internal class MultipackGui(
    private val config: MultipackMenuConfig,
    private val player: Player,
) {
    /**
     * Holds one entry per template, using the saved choice or the template default. Saved ids with
     * no template are dropped.
     */
    private val pending: MutableMap<String, Boolean> = run {
        val manager = NexoPlugin.instance().multipackManager()
        val current = PlayerPackData.getSelections(player)
        manager.templates.associate { tpl ->
            tpl.id to (current[tpl.id] ?: tpl.default)
        }.toMutableMap()
    }

    // Per-slot permutation rendering state — which inventory positions each slot owns so we
    // can re-render in place on click without rebuilding the whole inventory.
    private val renderedPositions = mutableMapOf<MultipackSlotConfig, MutableList<Int>>()
    private lateinit var gui: Gui

    private var committed: Boolean = false

    fun open() {
        gui = buildGui()
        gui.open(player)
    }

    private fun buildGui(): Gui {
        val gui = Gui.gui()
            .rows(config.rows)
            .title(config.title)
            .disableAllInteractions()
            .inventory { title, owner, size -> Bukkit.createInventory(owner, size, title) }
            .create()

        // Close-listener covers commit regardless of how the player exits.
        gui.setCloseGuiAction { commit() }

        for (slotConfig in config.slots) applySlot(gui, slotConfig)
        return gui
    }

    private fun applySlot(gui: Gui, slotConfig: MultipackSlotConfig) {
        val cells = mutableListOf<Int>()
        for (dy in 0 until slotConfig.size.y) {
            for (dx in 0 until slotConfig.size.x) {
                val col = slotConfig.offset.x + dx
                val row = slotConfig.offset.y + dy
                // Offsets are 1-based; cells past column 9 or the configured rows are silently
                // skipped.
                if (col !in 1..9 || row !in 1..config.rows) continue

                val isMarker = dx == 0 && dy == 0
                val isPlaceholder = slotConfig.allSlotsExceptFirstEmpty && !isMarker
                val stateItem = currentItemStack(slotConfig)
                val item = if (isPlaceholder) MultipackSlotItem.emptyPlaceholder(stateItem)
                    else stateItem
                if (item == null) {
                    Logs.logWarn(
                        "Multipack GUI slot <aqua>${slotConfig.id}</aqua> could not resolve item for current state, skipping cell."
                    )
                    continue
                }
                val element = GuiItem(item) { event ->
                    if (event.whoClicked is Player) dispatchClick(slotConfig)
                }
                gui.setItem(row, col, element)
                // On allSlotsExceptFirstEmpty only the marker cell needs to be re-rendered
                // on state change.
                if (!slotConfig.allSlotsExceptFirstEmpty || isMarker)
                    // Converts to a 0-based inventory index, e.g. row 2, column 3 gives 9 + 2 =
                    // 11.
                    cells += (row - 1) * 9 + (col - 1)
            }
        }
        // Slots with no drawn cells are never refreshed after clicks.
        if (cells.isNotEmpty()) renderedPositions[slotConfig] = cells
    }

    /**
     * Resolves which item to draw for [slotConfig] given the **current** pending state:
     * the toggle's enabled/disabled item or the active cycling entry's item, falling back
     * to the slot's `base-item` when that is not set.
     */
    private fun currentItemStack(slotConfig: MultipackSlotConfig): ItemStack? = when (val action = slotConfig.action) {
        is MultipackSlotAction.Toggle -> {
            // A missing key counts as off.
            val isOn = pending[action.target] == true
            val slotItem = if (isOn) action.enabledItem else action.disabledItem
            (slotItem ?: slotConfig.baseItem)?.buildItemStack()
        }
        is MultipackSlotAction.Cycling -> {
            // Show the entry's dedicated item for the currently-active pack; fall back to
            // the shared base item if there is no active entry or it has no item.
            val active = action.entries.firstOrNull { pending[it.templateId] == true }
            val slotItem = active?.item ?: slotConfig.baseItem
            slotItem?.buildItemStack()
        }
    }

    private fun dispatchClick(slotConfig: MultipackSlotConfig) {
        val manager = NexoPlugin.instance().multipackManager()
        when (val action = slotConfig.action) {
            is MultipackSlotAction.Toggle -> {
                // Clicks on required templates or unknown targets change nothing and skip the
                // refresh.
                val tpl = manager.templates.firstOrNull { it.id == action.target && !it.required } ?: return
                val newState = !(pending[action.target] ?: tpl.default)
                pending[action.target] = newState
                // Only switching on clears conflicting templates; switching off leaves the others
                // as they are.
                if (newState) for (other in manager.templates)
                    if (tpl.conflictsWith(other)) pending[other.id] = false
            }
            is MultipackSlotAction.Cycling -> {
                val rotatable = action.entries.mapNotNull { entry ->
                    manager.templates.firstOrNull { it.id == entry.templateId && !it.required }?.id
                }
                if (rotatable.isEmpty()) return
                // When no entry is on, indexOfFirst gives -1, which is raised to 0, so the click
                // enables the second entry rather than the first.
                val currentIdx = rotatable.indexOfFirst { pending[it] == true }.coerceAtLeast(0)
                rotatable.forEach { pending[it] = false }
                // Clears every rotatable entry and enables the next one. With [a, b, c] and b on,
                // c ends up on; from c it wraps back to a. With a single entry, that entry stays
                // on.
                pending[rotatable[(currentIdx + 1) % rotatable.size]] = true
            }
        }
        refreshStatefulSlots()
    }

    private fun refreshStatefulSlots() {
        for ((slotConfig, cells) in renderedPositions) {
            // If no item resolves, the previously drawn items stay in place.
            val item = currentItemStack(slotConfig) ?: continue
            // The first position reuses the built stack; every other position gets its own clone.
            cells.forEachIndexed { idx, pos ->
                val stack = if (idx == 0) item else item.clone()
                gui.updateItem(pos, stack)
            }
        }
    }

    private fun commit() {
        // The close action can reach this again, so the selections and pack are sent at most once
        // per menu.
        if (committed) return
        committed = true
        val manager = NexoPlugin.instance().multipackManager()
        val ids = manager.templates.map { it.id }.toSet()
        val saved = PlayerPackData.getSelections(player).filterKeys { it in ids }
        val filtered = pending.filterKeys { it in ids }
        // Both sides are limited to current template ids so stale saved keys don't force a resend;
        // an unchanged selection sends no pack.
        if (saved == filtered) return
        PlayerPackData.setSelections(player, pending)
        Message.MULTIPACK_APPLYING.send(player)
        NexoPlugin.instance().packServer().sendPack(player)
    }
}
