/*
 * Applies maven-publish straight away, then after evaluation passes the publishing settings from
 * the galbefen block to configurePublishing.
 */
package uk.co.galbefen.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.kotlin.dsl.get
import uk.co.galbefen.gradle.extensions.GalbefenPluginExtension
import uk.co.galbefen.gradle.plugins.publishing.configurePublishing

class GalbefenPublishingPlugin : Plugin<Project> {

    override fun apply(project: Project) {
        with(project) {
            plugins.apply("maven-publish")

            // Deferring to afterEvaluate lets values set in the build script's galbefen block take
            // effect instead of defaults.
            afterEvaluate {
                val ext = extensions.get("galbefen") as GalbefenPluginExtension
                configurePublishing(ext.publishing)
            }
        }
    }
}
