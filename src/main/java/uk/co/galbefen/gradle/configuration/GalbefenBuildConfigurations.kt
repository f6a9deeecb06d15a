/*
 * Applies shared dependency-resolution settings to every configuration of a Gradle project, only
 * when the extension's enabled flag is set.
 */
package uk.co.galbefen.gradle.configuration

import org.gradle.api.Project
import uk.co.galbefen.gradle.plugins.configuration.GalbefenBuildConfigurationsExtension

/**
 * Configures project dependencies
 */
fun Project.configureBuildConfigurations(ext: GalbefenBuildConfigurationsExtension) {
    if (ext.enabled.get()) {
        configurations.all {
            // Dynamic versions and changing modules share one cache lifetime, built from the
            // extension's TTL as an Int plus its unit.
            resolutionStrategy.cacheDynamicVersionsFor(ext.cacheTtl.get().toInt(), ext.cacheUnit.get())
            resolutionStrategy.cacheChangingModulesFor(ext.cacheTtl.get().toInt(), ext.cacheUnit.get())
            // Because configurations.all also covers configurations added later, this exclusion
            // reaches them too.
            exclude(mapOf("module" to "spring-boot-starter-tomcat"))
        }
    }
}
