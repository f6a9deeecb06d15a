/*
 * Applies Gradle's jacoco plugin at once, then after evaluation hands the jacoco settings from the
 * galbefen extension to configureJacoco.
 */
package uk.co.galbefen.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.kotlin.dsl.get
import uk.co.galbefen.gradle.extensions.GalbefenPluginExtension
import uk.co.galbefen.gradle.plugins.jacoco.configureJacoco

class GalbefenJacocoPlugin : Plugin<Project> {

    override fun apply(project: Project) {
        with(project) {
            plugins.apply("jacoco")

            afterEvaluate {
                // The lookup fails unless the galbefen extension exists by the time this block
                // runs.
                val ext = extensions.get("galbefen") as GalbefenPluginExtension
                configureJacoco(ext.jacoco)
            }
        }
    }
}
