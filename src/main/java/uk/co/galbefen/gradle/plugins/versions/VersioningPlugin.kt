/*
 * Registers three tasks that rewrite MODULE_VERSION in gradle.properties, treating it as
 * dot-separated segments counted from the end: last is the build number, then minor, then major.
 * Each task reads MODULE_VERSION and buildNumber as project properties when it runs, builds the
 * new string and writes it with Ant's propertyfile task. The new value is only seen by later
 * builds, since the current build has already loaded its properties.
 */
package uk.co.galbefen.gradle.plugins.versions

import org.gradle.api.Project
import org.gradle.kotlin.dsl.provideDelegate
import org.gradle.kotlin.dsl.withGroovyBuilder

fun Project.configureVersioningPlugin(ext: GalbefenVersioningExtension) {
    if (ext.enabled.get()) {
        // Replaces only the last segment with buildNumber; for 1.4.7 and buildNumber 42 it writes
        // 1.4.42.
        tasks.create("increaseModuleBuildVersion") {
            doLast {
                val MODULE_VERSION: String by project
                val buildNumber: String by project
                val moduleVersions = MODULE_VERSION.split(".").toMutableList()
                val buildNumberPosition = moduleVersions.size - 1
                moduleVersions[buildNumberPosition] = buildNumber
                val newModuleVersion = moduleVersions.joinToString(".")
                // Write the new version back into gradle.properties
                ant.withGroovyBuilder {
                    "propertyfile"("file" to "gradle.properties") {
                        "entry"("key" to "MODULE_VERSION", "value" to newModuleVersion)
                    }
                }
            }
        }
        // Adds one to the second-last segment and, only when buildNumber is set, replaces the last
        // one: 1.4.7 with buildNumber 42 gives 1.5.42, without it 1.5.7. The version needs at
        // least two segments or the index goes negative.
        tasks.create("increaseModuleMinorVersion") {
            doLast {
                val MODULE_VERSION: String by project
                val buildNumber: String by project
                val moduleVersions = MODULE_VERSION.split(".").toMutableList()
                val minorVersionPosition = moduleVersions.size - 2
                // toInt() throws NumberFormatException if the minor segment is not a plain
                // integer.
                val previousMinorVersion = moduleVersions[minorVersionPosition].toInt()
                if (project.hasProperty("buildNumber")) {
                    val buildNumberPosition = moduleVersions.size - 1
                    moduleVersions[buildNumberPosition] = buildNumber
                }
                moduleVersions[minorVersionPosition] = (previousMinorVersion + 1).toString()
                val newModuleVersion = moduleVersions.joinToString(".")
                // Write the new version back into gradle.properties
                ant.withGroovyBuilder {
                    "propertyfile"("file" to "gradle.properties") {
                        "entry"("key" to "MODULE_VERSION", "value" to newModuleVersion)
                    }
                }
            }
        }
        // Adds one to the third-last segment and resets the minor one to 0, again replacing the
        // last only when buildNumber is set: 1.4.7 with buildNumber 42 gives 2.0.42. The version
        // needs at least three segments.
        tasks.create("increaseModuleMajorVersion") {
            doLast {
                val MODULE_VERSION: String by project
                val buildNumber: String by project
                val moduleVersions = MODULE_VERSION.split(".").toMutableList()
                val minorVersionPosition = moduleVersions.size - 2
                val majorVersionPosition = moduleVersions.size - 3
                val previousMajorVersion = moduleVersions[majorVersionPosition].toInt()
                if (project.hasProperty("buildNumber")) {
                    val buildNumberPosition = moduleVersions.size - 1
                    moduleVersions[buildNumberPosition] = buildNumber
                }
                moduleVersions[minorVersionPosition] = "0"
                moduleVersions[majorVersionPosition] = (previousMajorVersion + 1).toString()
                val newModuleVersion = moduleVersions.joinToString(".")
                // Write the new version back into gradle.properties
                ant.withGroovyBuilder {
                    "propertyfile"("file" to "gradle.properties") {
                        "entry"("key" to "MODULE_VERSION", "value" to newModuleVersion)
                    }
                }
            }
        }
    }
}
