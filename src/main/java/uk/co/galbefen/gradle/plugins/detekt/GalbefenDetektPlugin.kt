/*
 * Copies the Galbefen detekt settings onto the detekt plugin's own extension and adds a detekt-cli
 * dependency of that version, so the tool and the CLI always match.
 */
package uk.co.galbefen.gradle.plugins.detekt

import io.gitlab.arturbosch.detekt.extensions.DetektExtension
import org.gradle.api.Project
import org.gradle.kotlin.dsl.configure
import org.gradle.kotlin.dsl.dependencies

fun Project.configureDetektPlugin(ext: GalbefenDetektExtension) {
    val detektVersion = ext.version.get()

    // configure<DetektExtension> requires the detekt plugin to be applied first, otherwise the
    // lookup fails.
    extensions.configure<DetektExtension> {
        toolVersion = detektVersion
        // files() resolves the strings relative to this project's directory.
        source = files(ext.source.get())
        config = files(ext.config.get())
    }

    dependencies {
        add("detekt", "io.gitlab.arturbosch.detekt:detekt-cli:$detektVersion")
    }
}
