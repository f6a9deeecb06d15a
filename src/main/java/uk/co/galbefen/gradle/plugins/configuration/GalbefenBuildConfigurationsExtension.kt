/*
 * Holds the resolution switches, defaulting to enabled with a four-hour cache. These defaults
 * apply only while the build sets nothing.
 */
package uk.co.galbefen.gradle.plugins.configuration

import org.gradle.api.provider.Property

abstract class GalbefenBuildConfigurationsExtension {
    abstract val enabled: Property<Boolean>
    abstract val cacheTtl: Property<Int>
    abstract val cacheUnit: Property<String>

    init {
        enabled.convention(true)
        cacheTtl.convention(4)
        cacheUnit.convention("hours")
    }
}
