package uk.co.galbefen.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.kotlin.dsl.get
import uk.co.galbefen.gradle.extensions.GalbefenPluginExtension
import uk.co.galbefen.gradle.plugins.detekt.configureDetektPlugin

class GalbefenDetektPlugin : Plugin<Project> {

    override fun apply(project: Project) {
        with(project) {
            plugins.apply("io.gitlab.arturbosch.detekt")

            // Reads the detekt settings after evaluation, so values set in the build script's
            // galbefen block take effect.
            afterEvaluate {
                val ext = extensions.get("galbefen") as GalbefenPluginExtension
                configureDetektPlugin(ext.detekt)
            }
        }
    }
}
