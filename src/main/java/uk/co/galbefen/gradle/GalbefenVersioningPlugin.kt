/*
 * Applies no plugin itself. After evaluation, it passes the versioning settings from the galbefen
 * extension to configureVersioningPlugin.
 */
package uk.co.galbefen.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.kotlin.dsl.get
import uk.co.galbefen.gradle.extensions.GalbefenPluginExtension
import uk.co.galbefen.gradle.plugins.versions.configureVersioningPlugin

class GalbefenVersioningPlugin : Plugin<Project> {

    override fun apply(project: Project) {
        with(project) {
            afterEvaluate {
                // The lookup fails if no galbefen extension exists by then, so the plugin that
                // creates it must be applied too.
                val ext = extensions.get("galbefen") as GalbefenPluginExtension
                configureVersioningPlugin(ext.versioning)
            }
        }
    }
}
