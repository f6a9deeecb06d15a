/*
 * Applies resolution settings to every configuration, including ones added later, when enabled.
 */
package uk.co.galbefen.gradle.plugins.configuration

import org.gradle.api.Project

fun Project.configureBuildConfigurations(ext: GalbefenBuildConfigurationsExtension) {
    // enabled is read once when this runs, so setting it afterwards has no effect.
    if (ext.enabled.get()) {
        configurations.all {
            // Dynamic and changing modules share one TTL and unit, for example 4 "hours" by
            // default.
            resolutionStrategy.cacheDynamicVersionsFor(ext.cacheTtl.get(), ext.cacheUnit.get())
            resolutionStrategy.cacheChangingModulesFor(ext.cacheTtl.get(), ext.cacheUnit.get())
            exclude(mapOf("module" to "spring-boot-starter-tomcat"))
        }
    }
}
