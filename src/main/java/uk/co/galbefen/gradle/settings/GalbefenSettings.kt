/*
 * Adds an HTTP remote build cache that pushes results, with its URL and credentials read from
 * environment variables, only when the extension is enabled and GRADLE_CACHE_ENABLED is exactly
 * the string true.
 */
package uk.co.galbefen.gradle.settings

import org.gradle.api.initialization.Settings
import org.gradle.caching.http.HttpBuildCache
import java.net.URI

fun Settings.configureBuildCache(ext: GalbefenCacheSettingsExtension) {
    if (ext.enabled.get()) {
        buildCache {
            // Any other value, or an unset variable, leaves the remote cache off.
            if (System.getenv("GRADLE_CACHE_ENABLED") == "true") {
                remote(HttpBuildCache::class.java) {
                    url = URI(System.getenv("GRADLE_CACHE_URL"))
                    isPush = true
                    credentials {
                        username = System.getenv("GRADLE_CACHE_USER")
                        password = System.getenv("GRADLE_CACHE_PASSWORD")
                    }
                }
            }
        }
    }
}
