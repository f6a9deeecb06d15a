package uk.co.galbefen.gradle.tasks.wrapper

import org.gradle.api.provider.Property
import uk.co.galbefen.gradle.GRADLE_VERSION
import uk.co.galbefen.gradle.getVersion

abstract class GalbefenGradleExtension {
    abstract val version: Property<String>

    init {
        // Default comes from getVersion(GRADLE_VERSION); builds may override it.
        version.convention(getVersion(GRADLE_VERSION))
    }
}
