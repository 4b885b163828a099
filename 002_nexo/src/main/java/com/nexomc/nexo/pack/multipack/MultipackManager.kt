/*
 * Reads pack templates from multipack.yml, builds each into a resource pack on a background task,
 * and turns a player's enabled or required templates into ResourcePackInfo entries with download
 * URLs. reload must fill the template list before the build runs, and it waits for the build to
 * finish. Built packs are stored by template id and their bytes by pack hash, in concurrent maps
 * that are emptied at the start of each build. A per-player record of the pack ids last sent lets
 * callers work out which earlier packs to drop.
 */
package com.nexomc.nexo.pack.multipack

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.nms.NMSHandlers
import com.nexomc.nexo.pack.creative.NexoPackReader
import com.nexomc.nexo.pack.creative.NexoPackWriter
import com.nexomc.nexo.pack.multipack.gui.MultipackGui
import com.nexomc.nexo.pack.multipack.gui.MultipackMenuConfig
import com.nexomc.nexo.pack.server.NexoPackServer
import com.nexomc.nexo.utils.NexoYaml
import com.nexomc.nexo.utils.Reloadable
import com.nexomc.nexo.utils.childSections
import com.nexomc.nexo.utils.ifNotExists
import com.nexomc.nexo.utils.logs.Logs
import com.nexomc.nexo.utils.printOnFailure
import com.nexomc.nexo.utils.section
import net.kyori.adventure.resource.ResourcePackInfo
import net.kyori.adventure.text.Component
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player
import team.unnamed.creative.BuiltResourcePack
import team.unnamed.creative.metadata.pack.PackFormat
import java.io.File
import java.net.URI
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

class MultipackManager : Reloadable {

    private val builtPacksMap = ConcurrentHashMap<String, BuiltResourcePack>()
    val builtPacks: Map<String, BuiltResourcePack> get() = builtPacksMap

    /**
     * Keyed by pack hash rather than template id, so two templates that build to identical packs
     * share one entry.
     */
    private val packArraysMap = ConcurrentHashMap<String, ByteArray>()
    val packArrays: Map<String, ByteArray> get() = packArraysMap

    private val templateList = mutableListOf<PackTemplate>()
    val templates: List<PackTemplate> get() = templateList

    var menuConfig: MultipackMenuConfig? = null
        private set

    // Templates we already warned about not being servable, so the warn is logged once per build.
    private val unservableTemplates = ConcurrentHashMap.newKeySet<String>()

    // Template pack ids last sent to each player, keyed by player id.
    private val dispatchedTemplateIds = ConcurrentHashMap<UUID, Set<UUID>>()

    /**
     * True once any template is loaded, even if none of them has built yet.
     */
    fun isEnabled(): Boolean = templateList.isNotEmpty()

    override fun reload() {
        loadMultipackFile()
        buildTemplatePacks().join()
    }

    fun loadMultipackFile() {
        // Cleared before the file check, so a missing file leaves the manager disabled with no
        // menu.
        templateList.clear()
        menuConfig = null

        val file = multipackFile.ifNotExists {
            runCatching { NexoPlugin.instance().saveResource("multipack.yml", false) }.printOnFailure()
        }
        if (!file.exists()) return

        val multipackConfig = NexoYaml.loadConfiguration(file)
        val templatesSection = multipackConfig.section("templates")
        // Each child section under templates becomes one PackTemplate, and a missing section
        // yields none.
        templateList += templatesSection?.childSections()?.values?.map(::PackTemplate).orEmpty()

        menuConfig = MultipackMenuConfig.fromSection(multipackConfig.section("menu"))

        if (templateList.isNotEmpty())
            Logs.logInfo("Loaded ${templateList.size} multipack template(s): <aqua>${templateList.joinToString { it.id }}")
    }

    fun buildTemplatePacks(): CompletableFuture<Void> {
        if (!isEnabled()) return CompletableFuture.completedFuture(null)

        Logs.logInfo("Building TemplatePacks...")
        return CompletableFuture.runAsync {
            // While the rebuild runs, templatePackInfo returns null for each template that is not
            // yet rebuilt.
            builtPacksMap.clear()
            packArraysMap.clear()
            unservableTemplates.clear()

            for (template in templateList) {
                // Each template is wrapped on its own, so a failure is logged and the loop moves
                // on to the next one.
                runCatching {
                    if (template.empty) return@runCatching
                    val packFile = template.path
                    if (!packFile.exists()) {
                        Logs.logWarn("Multipack template <aqua>${template.id}</aqua> path does not exist: ${packFile.path}")
                        return@runCatching
                    }

                    val resourcePack = NexoPackReader.readFile(packFile)

                    // Ensure the template pack has pack metadata
                    if (resourcePack.packMeta() == null) {
                        // A template with no pack.mcmeta gets the server's resource pack format.
                        val resourcepackFormat = NMSHandlers.handler().resourcepackFormat()
                        resourcePack.packMeta(PackFormat.format(resourcepackFormat), Component.text("Nexo Multipack: ${template.id}"))
                    }

                    NexoPlugin.instance().packGeneratorOrNull()?.packObfuscator()?.obfuscateTemplatePack(resourcePack)

                    val builtPack = NexoPackWriter.build(resourcePack)
                    builtPacksMap[template.id] = builtPack
                    packArraysMap[builtPack.hash()] = builtPack.data().toByteArray()
                }.onFailure {
                    Logs.logError("Failed to build multipack template ${template.id}")
                    if (Settings.DEBUG.toBool()) Logs.logError(it.stackTraceToString())
                    else Logs.logError(it.message ?: "Unknown error")
                }
            }
        }
    }

    fun openGui(player: Player) {
        val config = menuConfig
        if (config == null) {
            player.sendRichMessage("<red>Multipack GUI is not configured. Add a <aqua>menu:</aqua> section to <aqua>multipack.yml</aqua>.")
            return
        }
        MultipackGui(config, player).open()
    }

    fun templatePackInfos(player: OfflinePlayer): List<ResourcePackInfo> =
        if (!isEnabled()) emptyList()
        else templatePackInfosForIds(PlayerPackData.enabledTemplates(player))

    fun templatePackInfosForIds(enabledIds: Set<String>): List<ResourcePackInfo> {
        if (!isEnabled()) return emptyList()
        return templateList.filter { it.id in enabledIds }.mapNotNull(::templatePackInfo)
    }

    fun requiredTemplatePackInfos(): List<ResourcePackInfo> {
        if (!isEnabled()) return emptyList()
        return templateList.filter { it.required }.mapNotNull(::templatePackInfo)
    }

    /** Records the packs sent to this player and returns the previously sent or built template pack ids not being sent now. */
    fun staleTemplatePackIds(player: OfflinePlayer, sending: List<ResourcePackInfo>, mainPackId: UUID): List<UUID> {
        // Ids are derived the same way as in templatePackInfo, so ids from built packs match ids
        // that were sent.
        val sendingIds = sending.mapTo(HashSet()) { it.id() }
        // The record is replaced before the result is computed, so the next call compares against
        // this send.
        val previous = dispatchedTemplateIds.put(player.uniqueId, sendingIds) ?: emptySet()
        val built = builtPacksMap.values.map { UUID.nameUUIDFromBytes(NexoPackServer.hashArray(it.hash())) }
        // Example: previous {A,B}, built {B,C}, sending {B}, main M gives [A,C], and M is never
        // returned even when it was sent before.
        return (previous + built).distinct().filter { it !in sendingIds && it != mainPackId }
    }

    /**
     * With no record, the next staleTemplatePackIds call treats only the built packs as
     * candidates.
     */
    fun forgetDispatched(playerId: UUID) {
        dispatchedTemplateIds.remove(playerId)
    }

    /**
     * Returns null when the template has no built pack, the pack has no hash, or the server has no
     * URL for that hash.
     */
    private fun templatePackInfo(template: PackTemplate): ResourcePackInfo? {
        val builtPack = builtPacks[template.id] ?: return null
        val hash = builtPack.hash() ?: return null
        // Null when the pack server cannot serve this pack, so no link is sent.
        val url = NexoPlugin.instance().packServer().packUrl(hash) ?: run {
            // add succeeds only once per build, or once after a URL was last found, so the warning
            // is not repeated for every player.
            if (unservableTemplates.add(template.id)) {
                Logs.logWarn("Multipack template <aqua>${template.id}</aqua> cannot be served by ${Settings.PACK_SERVER_TYPE}")
                Logs.logWarn("It will not be sent to players until its pack-server finished uploading it")
            }
            return null
        }
        // After a successful lookup, the next failure for this template is warned about again.
        unservableTemplates.remove(template.id)
        return ResourcePackInfo.resourcePackInfo(
            UUID.nameUUIDFromBytes(NexoPackServer.hashArray(hash)),
            URI.create(url),
            hash,
        )
    }

    companion object {
        /**
         * The folder is created again on every access if it is missing.
         */
        val folder: File get() = NexoPlugin.instance().dataFolder.resolve("pack/template_packs").also { it.mkdirs() }
        val multipackFile: File get() = NexoPlugin.instance().dataFolder.resolve("multipack.yml")
    }
}
