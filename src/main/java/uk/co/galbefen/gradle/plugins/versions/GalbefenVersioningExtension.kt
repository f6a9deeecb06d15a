/*
 * Holds a single enabled switch for the versioning tasks, defaulting to true.
 */
package uk.co.galbefen.gradle.plugins.versions

import org.gradle.api.provider.Property

abstract class GalbefenVersioningExtension {
    abstract val enabled : Property<Boolean>

    init {
        enabled.convention(true)
    }
}
