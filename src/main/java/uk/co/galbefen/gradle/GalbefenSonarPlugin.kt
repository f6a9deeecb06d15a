package uk.co.galbefen.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.kotlin.dsl.get
import uk.co.galbefen.gradle.extensions.GalbefenPluginExtension
import uk.co.galbefen.gradle.plugins.sonar.configureSonarPlugin

class GalbefenSonarPlugin : Plugin<Project> {

    override fun apply(project: Project) {
        with(project) {
            // The sonarqube plugin is applied straight away. Its settings from the galbefen block
            // are passed on after evaluation.
            plugins.apply("org.sonarqube")

            afterEvaluate {
                val ext = extensions.get("galbefen") as GalbefenPluginExtension
                configureSonarPlugin(ext.sonar)
            }
        }
    }
}
