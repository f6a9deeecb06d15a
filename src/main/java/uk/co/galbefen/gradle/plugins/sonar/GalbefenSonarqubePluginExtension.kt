/*
 * Holds Sonar settings: an enabled switch defaulting to true, and the project name and key.
 */
package uk.co.galbefen.gradle.plugins.sonar

import org.gradle.api.provider.Property

abstract class GalbefenSonarqubePluginExtension {
    abstract val enabled : Property<Boolean>
    abstract val projectName : Property<String>
    abstract val projectKey : Property<String>
    init {
        enabled.convention(true)
    }
}
