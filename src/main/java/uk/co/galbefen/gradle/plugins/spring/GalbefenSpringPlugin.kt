/*
 * Turns on Spring Boot build-info generation for the project through its SpringBootExtension.
 */
package uk.co.galbefen.gradle.plugins.spring

import org.gradle.api.Project
import org.springframework.boot.gradle.dsl.SpringBootExtension

fun Project.configureSpringPlugin() {
    extensions.configure(SpringBootExtension::class.java) {
        buildInfo()
    }
}
