package uk.co.galbefen.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.kotlin.dsl.get
import uk.co.galbefen.gradle.extensions.GalbefenPluginExtension
import uk.co.galbefen.gradle.plugins.ktlint.configureKtlintPlugin

class GalbefenKtlintPlugin : Plugin<Project> {

    /**
     * No plugin is applied here. configureKtlintPlugin gets only the settings from the galbefen
     * block after evaluation.
     */
    override fun apply(project: Project) {
        with(project) {
            afterEvaluate {
                val ext = extensions.get("galbefen") as GalbefenPluginExtension
                configureKtlintPlugin(ext.ktlint)
            }
        }
    }
}
