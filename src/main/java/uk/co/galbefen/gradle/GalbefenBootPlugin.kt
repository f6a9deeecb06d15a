package uk.co.galbefen.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.kotlin.dsl.get
import uk.co.galbefen.gradle.extensions.GalbefenPluginExtension
import uk.co.galbefen.gradle.plugins.spring.configureSpringPlugin
import uk.co.galbefen.gradle.tasks.archive.configureArchiveTask
import uk.co.galbefen.gradle.tasks.jar.configureBootJarTask

/**
 * Applies Spring Boot and configures its tasks. The "galbefen" extension must already exist, so
 * the core plugin has to be applied before this one.
 */
class GalbefenBootPlugin : Plugin<Project> {

    override fun apply(project: Project) {
        with(project) {
            plugins.apply("org.springframework.boot")

            // Deferred until the build script has run, so the extension holds the user's values
            // and not its defaults.
            afterEvaluate {
                val ext = extensions.get("galbefen") as GalbefenPluginExtension
                configureSpringPlugin()
                configureArchiveTask()
                configureBootJarTask(ext.jar)
            }
        }
    }
}
