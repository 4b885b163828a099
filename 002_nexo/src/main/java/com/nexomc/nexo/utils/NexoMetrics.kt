/*
 * Registers the plugin with bStats, adds two custom charts and swaps the service-data hook by
 * reflection so the reported version drops any dev hash. The override runs after the Metrics
 * constructor because it reads the metricsBase field that the constructor fills.
 */
package com.nexomc.nexo.utils

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.converter.Print
import com.nexomc.nexo.utils.logs.Logs
import io.papermc.paper.ServerBuildInfo
import java.util.function.Consumer
import org.bstats.MetricsBase
import org.bstats.bukkit.Metrics
import org.bstats.charts.DrilldownPie
import org.bstats.charts.SimplePie
import org.bstats.json.JsonObjectBuilder
import org.bukkit.Bukkit

object NexoMetrics {

    /**
     * Keeps the "-dev" group and drops the trailing hex hash, so "1.2-dev-abc123" becomes
     * "1.2-dev"; versions without that ending stay unchanged.
     */
    private val DEV_HASH_SUFFIX = "(-dev)-[0-9a-fA-F]+$".toRegex()

    private fun getReportedVersion(): String {
        val rawVersion = NexoPlugin.instance().pluginMeta.version
        return DEV_HASH_SUFFIX.replace(rawVersion, "$1")
    }

    fun initializeMetrics() {
        val pluginId = 23930
        val metrics = Metrics(NexoPlugin.instance(), pluginId)
        overrideReportedVersion(metrics)

        val nexoPrint = Print()
        val marketplaceChart = SimplePie("marketplace") {
            when {
                // Branches are tried in order and the first true one names the slice, so p wins
                // over mc and both win over the build flags.
                nexoPrint.p == "1" -> "Polymart"
                nexoPrint.mc == "1" -> "MCModels"
                VersionUtil.isCompiled() -> "Compiled"
                VersionUtil.isDevBuild() -> "DevBuild"
                else -> "Unknown"
            }
        }

        val drilldownChart = DrilldownPie("server_player_split") {
            val mainValue = if (VersionUtil.isFoliaServer) "Folia" else "Paper"
            // The outer key is the server kind, the inner key is the brand name, and the value is
            // the online player count, read each time bStats collects the chart.
            mapOf(
                mainValue to mapOf(
                    ServerBuildInfo.buildInfo().brandName() to Bukkit.getServer().onlinePlayers.size
                )
            )
        }

        metrics.addCustomChart(marketplaceChart)
        metrics.addCustomChart(drilldownChart)
    }

    // Replaces the pluginVersion bStats reports, via reflection, with the
    // plugin version stripped of its dev commit hash.
    private fun overrideReportedVersion(metrics: Metrics) =
        runCatching {
            // A missing or renamed private field throws here; runCatching turns that into a
            // warning and leaves the default version reporting in place.
            val baseField = Metrics::class.java.getDeclaredField("metricsBase").apply { isAccessible = true }
            val metricsBase = baseField.get(metrics) as MetricsBase
            val consumerField = MetricsBase::class.java
                .getDeclaredField("appendServiceDataConsumer")
                .apply { isAccessible = true }
            consumerField.set(metricsBase, Consumer<JsonObjectBuilder> { builder ->
                builder.appendField("pluginVersion", getReportedVersion())
            })
        }.onFailure {
            Logs.logWarn("Failed to normalize plugin-version for bStats: ${it.message}")
        }
}
