/*
 * Extension with one cache toggle that defaults to enabled through a convention.
 */
package uk.co.galbefen.gradle.settings

import org.gradle.api.provider.Property

abstract class GalbefenCacheSettingsExtension {

    init {
        enabled.convention(true)
    }

    abstract val enabled: Property<Boolean>

}
