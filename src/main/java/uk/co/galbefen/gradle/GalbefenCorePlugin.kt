package uk.co.galbefen.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.kotlin.dsl.get
import uk.co.galbefen.gradle.extensions.GalbefenPluginExtension
import uk.co.galbefen.gradle.plugins.configuration.configureBuildConfigurations
import uk.co.galbefen.gradle.plugins.dependency.configureDependencyManagementPlugin
import uk.co.galbefen.gradle.repositories.configureRepositories
import uk.co.galbefen.gradle.tasks.archive.configureArchiveTask
import uk.co.galbefen.gradle.tasks.jar.configureJarTask
import uk.co.galbefen.gradle.tasks.kotlin.configureCompileKotlinTask
import uk.co.galbefen.gradle.tasks.wrapper.configureGradleWrapperTask

class GalbefenCorePlugin : Plugin<Project> {

    /**
     * Creates the "galbefen" extension that every other project plugin reads. Without it, their
     * afterEvaluate lookups fail with a missing-extension error.
     */
    override fun apply(project: Project) {
        with(project) {
            extensions.create("galbefen", GalbefenPluginExtension::class.java)
            applyPlugins()
            configureRepositories()

            // Configuration waits for afterEvaluate so that settings from the build script's
            // galbefen block are visible. Reading them during apply would see only defaults.
            afterEvaluate {
                val ext = extensions.get("galbefen") as GalbefenPluginExtension

                configureBuildConfigurations(ext.buildConfigurations)
                configureDependencyManagementPlugin(ext.dependencyManagement)
                configureCompileKotlinTask(ext.kotlin)
                configureGradleWrapperTask(ext.gradle)
                configureJarTask(ext.jar)
                configureArchiveTask()
            }
        }
    }

    /**
     * The Kotlin plugin ids here are resolved by id alone, so their plugin artifacts must already
     * be on the build classpath.
     */
    private fun Project.applyPlugins() {
        plugins.apply("java")
        plugins.apply("kotlin")
        plugins.apply("kotlin-jpa")
        plugins.apply("kotlin-noarg")
        plugins.apply("kotlin-allopen")
        plugins.apply("kotlin-spring")
        plugins.apply("io.spring.dependency-management")
    }
}
