/*
 * Holds detekt settings with defaults: the bundled detekt version, src/main as the only source
 * path, and detekt.yml as the config. The plain path strings are resolved by the consuming code.
 */
package uk.co.galbefen.gradle.plugins.detekt

import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property
import uk.co.galbefen.gradle.DETEKT_VERSION
import uk.co.galbefen.gradle.getVersion

abstract class GalbefenDetektExtension {
    abstract val version: Property<String>
    abstract val source: ListProperty<String>
    abstract val config: Property<String>

    init {
        version.convention(getVersion(DETEKT_VERSION))
        source.convention(listOf("src/main"))
        config.convention("detekt.yml")
    }
}
