/*
 * Copies the extension's name and key into the SonarQube extension and adds fixed binary, report
 * and coverage-exclusion paths, but only when enabled is true. The enabled, name and key values
 * are read once, when this function runs, so the build must set them before calling it.
 */
package uk.co.galbefen.gradle.plugins.sonar

import org.gradle.api.Project
import org.sonarqube.gradle.SonarQubeExtension

fun Project.configureSonarPlugin(ext: GalbefenSonarqubePluginExtension) {
    if (ext.enabled.get()) {
        extensions.configure(SonarQubeExtension::class.java) {
            properties {
                // Property.get() throws if projectName or projectKey has no value, since neither
                // has a convention.
                property("sonar.projectName", ext.projectName.get())
                property("sonar.projectKey", ext.projectKey.get())
                property("sonar.java.binaries", "build/classes")
                property(
                    "detekt.sonar.kotlin.config.path",
                    "${projectDir}/detekt.yml"
                )
                property(
                    "detekt.sonar.kotlin.filters",
                    "**/resources/**,**/build/**,**/test/**"
                )
                // Report paths are built from projectDir and buildDir, while the binaries path
                // above is given relative.
                property(
                    "sonar.coverage.jacoco.xmlReportPaths",
                    "${buildDir}/reports/jacoco/test/jacocoTestReport.xml"
                )
                property(
                    "sonar.kotlin.detekt.reportPaths",
                    "${buildDir}/reports/detekt/detekt.xml"
                )
                property(
                    "sonar.coverage.exclusions",
                    "**/model/**/*.*,**/dto/**/*.*,**/*Dto.*,**/*Configuration.*,**/*Config.*,**/*Constant*.*,**/*Test.*,**/*Fallback*.*,**/**Application*.*,**/security/**,**/**Sink.*,**/**Source.*,**/liquibase/**,**/**Properties.*,**/*Controller.*,**/activation/**"
                )
            }
        }
    }
}
