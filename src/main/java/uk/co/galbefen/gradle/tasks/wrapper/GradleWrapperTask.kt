/*
 * Registers a gradleWrapper task whose Gradle version comes from the extension.
 */
package uk.co.galbefen.gradle.tasks.wrapper

import org.gradle.api.Project
import org.gradle.api.tasks.wrapper.Wrapper
import org.gradle.kotlin.dsl.register

fun Project.configureGradleWrapperTask(ext: GalbefenGradleExtension) {
    tasks.register<Wrapper>("gradleWrapper") {
        gradleVersion = ext.version.get()
        // Uses the binary-only distribution of that version.
        distributionUrl = "https://services.gradle.org/distributions/gradle-$gradleVersion-bin.zip"
    }
}
