/*
 * Holds the publishing on/off switch as a Gradle property that defaults to enabled.
 */
package uk.co.galbefen.gradle.plugins.publishing

import org.gradle.api.provider.Property

abstract class GalbefenPublishingExtension {
    abstract val enabled: Property<Boolean>

    init {
        enabled.convention(true)
    }
}
