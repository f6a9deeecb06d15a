/*
 * Creates the galbefenSettings extension on the settings object and configures the build cache
 * from its cache settings during apply.
 */
package uk.co.galbefen.gradle

import org.gradle.api.Plugin
import org.gradle.api.initialization.Settings
import org.gradle.kotlin.dsl.get
import uk.co.galbefen.gradle.extensions.GalbefenSettingsPluginExtension
import uk.co.galbefen.gradle.settings.configureBuildCache

class GalbefenSettingsPlugin : Plugin<Settings> {

    override fun apply(settings: Settings) {
        with(settings) {
            extensions.create("galbefenSettings", GalbefenSettingsPluginExtension::class.java)
            // The extension is fetched back by name right after creation. Nothing is deferred, so
            // configureBuildCache sees the cache object as it stands at this point.
            val ext = extensions.get("galbefenSettings") as GalbefenSettingsPluginExtension
            configureBuildCache(ext.cache)
        }
    }
}
