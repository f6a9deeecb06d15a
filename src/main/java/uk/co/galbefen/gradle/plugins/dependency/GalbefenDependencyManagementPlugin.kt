/*
 * When the extension's enabled switch is on, imports the Spring Boot and Spring Cloud BOMs into
 * the dependency-management extension at the versions the extension holds. The Boot BOM also gets
 * the extension's Kotlin version as its kotlin.version property. Each BOM then takes its own map
 * of property overrides. When the switch is off, nothing is imported.
 */
package uk.co.galbefen.gradle.plugins.dependency

import io.spring.gradle.dependencymanagement.dsl.DependencyManagementExtension
import org.gradle.api.Project

fun Project.configureDependencyManagementPlugin(ext: GalbefenDependencyManagementExtension) {
    if (ext.enabled.get()) {
        extensions.configure(DependencyManagementExtension::class.java) {
            imports {
                // The build's overrides come last, so they win over the Kotlin version given here.
                mavenBom("org.springframework.boot:spring-boot-dependencies:${ext.boot.version.get()}") {
                    bomProperty("kotlin.version", ext.kotlinVersion.get())
                    bomProperties(ext.boot.overrides.get())
                }
                // The cloud BOM receives only its own overrides; the Kotlin version is passed to
                // the Boot BOM alone.
                mavenBom("org.springframework.cloud:spring-cloud-dependencies:${ext.cloud.version.get()}") {
                    bomProperties(ext.cloud.overrides.get())
                }
            }
        }
    }
}
