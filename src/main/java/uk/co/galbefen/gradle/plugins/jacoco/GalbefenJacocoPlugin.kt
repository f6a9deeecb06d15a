/*
 * When the extension is enabled, sets the Jacoco tool version and registers two tasks, testReport
 * and combineJacocoReports, both tied to the test task. The enabled flag and the report flags are
 * read eagerly with get(), so they must be set before configureJacoco runs. The exclusions are
 * read later, inside afterEvaluate. The coverage task merges the .exec files and uses the main
 * source set's classes and sources, minus the excluded class files.
 */
package uk.co.galbefen.gradle.plugins.jacoco

import org.gradle.api.Project
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.api.tasks.testing.Test
import org.gradle.api.tasks.testing.TestReport
import org.gradle.testing.jacoco.plugins.JacocoPluginExtension
import org.gradle.testing.jacoco.tasks.JacocoReport

fun Project.configureJacoco(ext: GalbefenJacocoExtension) {
    // When the flag is false, nothing is registered. Because get() reads the value now, a later
    // change to enabled has no effect.
    if (ext.enabled.get()) {
        configurePlugin(this, ext)
        configureTasks(this, ext)
    }
}

private fun configureTasks(project: Project, ext: GalbefenJacocoExtension) {

    project.tasks.create("testReport", TestReport::class.java) {
        // This is deferred until the project is evaluated, so that Test tasks registered after
        // this point are also reported on.
        project.afterEvaluate {
            this@create.destinationDir = file("${buildDir}/reports/tests/test")
            this@create.reportOn(tasks.withType(Test::class.java))
        }
    }

    project.tasks.create("combineJacocoReports", JacocoReport::class.java) {
        reports {
            html.required.set(ext.reports.htmlEnabled.get())
            xml.required.set(ext.reports.xmlEnabled.get())
            html.outputLocation.set(project.layout.buildDirectory.dir("reports/jacoco/test/html"))
            xml.outputLocation.set(project.layout.buildDirectory.file("reports/jacoco/test/jacocoTestReport.xml"))
        }

        project.afterEvaluate {
            this@create.dependsOn(tasks.getByName("test"), tasks.getByName("testReport"))
            // The pattern matches only .exec files directly inside build/jacoco, so it merges the
            // coverage of every test task that writes there, but not of files in its
            // subdirectories.
            this@create.executionData(fileTree(buildDir.absolutePath).include("jacoco/*.exec"))
            val javaPluginExtension = this.project.extensions.getByType(JavaPluginExtension::class.java)
            val sourceSet = javaPluginExtension.sourceSets.getByName("main")
            this@create.classDirectories.setFrom(files(sourceSet.output))
            this@create.sourceDirectories.setFrom(files(sourceSet.allSource.srcDirs))
        }

        // Leave boilerplate and configuration classes out of the coverage report
        project.afterEvaluate {
            // This afterEvaluate action is registered after the previous one, so it runs after it.
            // By then classDirectories already holds the main output, which is the value read
            // here.
            val reportClassDirectories = this@create.classDirectories.files
            val filteredClassDirectories = reportClassDirectories
                .map {
                    fileTree(
                        mapOf(
                            "dir" to it,
                            "exclude" to listOf(
                                "**/model/**/*.*",
                                "**/dto/**/*.*",
                                "**/**Dto.*",
                                "**/**Configuration.*",
                                "**/**Config.*",
                                "**/**Test.*",
                                "**/**Constant*.*",
                                "**/**Constants*.*",
                                "**/**FallbackFactory*.*",
                                "**/**Fallback*.*",
                                "**/**Application*.*",
                                "**/security/**",
                                "**/**Sink.*",
                                "**/**Source.*",
                                "**/liquibase/**",
                                "**/**Properties.*",
                                "**/**Controller.*",
                                "**/activation/**"
                            ) + ext.exclusions.get()
                        )
                    )
                }

            this@create.classDirectories.setFrom(files(filteredClassDirectories))
        }
    }

    // Gradle runs finalizers even when test fails, so the reports are still produced after failing
    // tests.
    project.tasks.getByName("test").finalizedBy(project.tasks.getByName("testReport"))
    project.tasks.getByName("test").finalizedBy(project.tasks.getByName("combineJacocoReports"))

    // This line and the ones above use getByName, which throws if no task named test exists when
    // configureJacoco runs.
    project.tasks.getByName("combineJacocoReports").dependsOn(project.tasks.getByName("test"))
}

private fun configurePlugin(project: Project, ext: GalbefenJacocoExtension) {
    project.extensions.configure(JacocoPluginExtension::class.java) {
        toolVersion = ext.version.get()
    }
}
