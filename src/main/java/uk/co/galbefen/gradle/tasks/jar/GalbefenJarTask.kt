/*
 * Configures jar tasks with the version from the MODULE_VERSION project property and an optional
 * base name from the extension. configureJarTask enables every Jar task, while
 * configureBootJarTask leaves only BootJar tasks enabled.
 */
package uk.co.galbefen.gradle.tasks.jar

import org.gradle.api.Project
import org.gradle.jvm.tasks.Jar
import org.gradle.kotlin.dsl.provideDelegate
import org.gradle.kotlin.dsl.withType
import org.springframework.boot.gradle.tasks.bundling.BootJar

fun Project.configureJarTask(ext: GalbefenJarExtension) {
    tasks.withType<Jar> {
        val MODULE_VERSION: String by project
        this.isEnabled = true
        archiveVersion.set(MODULE_VERSION)
        // When no base name is set, the task keeps its own default.
        if (ext.archiveBaseName.isPresent) {
            this.archiveBaseName.set(ext.archiveBaseName.get())
        }
    }
}

fun Project.configureBootJarTask(ext: GalbefenJarExtension) {
    // Plain jars are disabled; the BootJar action below re-enables boot jars
    tasks.withType<Jar> {
        val MODULE_VERSION: String by project
        this.isEnabled = false
        archiveVersion.set(MODULE_VERSION)
        if (ext.archiveBaseName.isPresent) {
            this.archiveBaseName.set(ext.archiveBaseName.get())
        }
    }
    // BootJar is a Jar subtype, so the earlier action also disables it; this action is registered
    // later and runs after it, switching it back on.
    tasks.withType<BootJar> {
        val MODULE_VERSION: String by project
        this.isEnabled = true
        archiveVersion.set(MODULE_VERSION)
        if (ext.archiveBaseName.isPresent) {
            this.archiveBaseName.set(ext.archiveBaseName.get())
        }
    }
}
