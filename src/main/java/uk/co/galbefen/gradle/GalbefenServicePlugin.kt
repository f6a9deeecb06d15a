/*
 * Bundles the galbefen project plugins by applying each by id in a fixed order, so a service build
 * needs just this one plugin.
 */
package uk.co.galbefen.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project

class GalbefenServicePlugin : Plugin<Project> {

    override fun apply(project: Project) {
        with(project) {
            // The galbefen extension must exist before any plugin that reads it runs its
            // afterEvaluate block.
            plugins.apply("uk.co.galbefen.gradle")
            plugins.apply("uk.co.galbefen.gradle.boot")
            plugins.apply("uk.co.galbefen.gradle.ktlint")
            plugins.apply("uk.co.galbefen.gradle.detekt")
            plugins.apply("uk.co.galbefen.gradle.jacoco")
            plugins.apply("uk.co.galbefen.gradle.sonar")
            plugins.apply("uk.co.galbefen.gradle.versioning")
        }
    }
}
