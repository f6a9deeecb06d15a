/*
 * Holds the user-facing Jacoco settings as lazy Gradle properties whose conventions are set when
 * the instance is built, plus a nested reports block. The plugin reads these values to configure
 * the tool and its tasks.
 */
package uk.co.galbefen.gradle.plugins.jacoco

import org.gradle.api.Action
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Nested
import uk.co.galbefen.gradle.JACOCO_VERSION
import uk.co.galbefen.gradle.getVersion

abstract class GalbefenJacocoExtension {

    abstract val enabled: Property<Boolean>

    abstract val version: Property<String>

    abstract val exclusions: ListProperty<String>

    @get:Nested
    abstract val reports: GalbefenJacocoReportsExtension

    fun reports(action: Action<in GalbefenJacocoReportsExtension>) = action.execute(reports)

    init {
        enabled.convention(true)
        // Unless the user sets a version, it defaults to whatever getVersion returns for
        // JACOCO_VERSION.
        version.convention(getVersion(JACOCO_VERSION))
        exclusions.convention(emptyList())
    }

    abstract class GalbefenJacocoReportsExtension {

        abstract val htmlEnabled: Property<Boolean>

        abstract val xmlEnabled: Property<Boolean>

        init {
            htmlEnabled.convention(false)
            xmlEnabled.convention(true)
        }
    }
}
