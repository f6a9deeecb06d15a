/*
 * Exposes one nested cache object to settings scripts. Gradle instantiates it, and the cache
 * method configures that same instance in place.
 */
package uk.co.galbefen.gradle.extensions

import org.gradle.api.Action
import org.gradle.api.tasks.Nested
import uk.co.galbefen.gradle.settings.GalbefenCacheSettingsExtension

/**
 * The settings-level Galbefen extension, holding the cache configuration.
 */
abstract class GalbefenSettingsPluginExtension {
    @get:Nested
    abstract val cache: GalbefenCacheSettingsExtension

    open fun cache(action: Action<in GalbefenCacheSettingsExtension>) = action.execute(cache)
}
