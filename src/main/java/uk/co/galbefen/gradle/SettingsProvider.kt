/*
 * Loads the bundled versions.properties once, when this file's top-level state is first used, and
 * serves lookups by the key constants below.
 */
package uk.co.galbefen.gradle

import java.util.Properties

/**
 * The versions bundled with the plugin, loaded from the versions.properties resource.
 */
private val versions = Properties().apply {
    // The !! makes plugin loading fail if the resource is absent from the plugin's classloader.
    GalbefenCorePlugin::class.java.classLoader.getResourceAsStream("versions.properties")!!.use { load(it) }
}

const val KOTLIN_VERSION = "kotlinVersion"
const val GRADLE_VERSION = "gradleVersion"
const val BOOT_VERSION = "bootVersion"
const val CLOUD_VERSION = "cloudVersion"
const val DETEKT_VERSION = "detektVersion"
const val KT_LINT_VERSION = "ktlintVersion"
const val JACOCO_VERSION = "jacocoVersion"

fun getVersion(key: String): String {
    return versions.getProperty(key)
}
