/*
 * Models dependency-management settings: an on/off switch, a Kotlin version, and two nested BOM
 * entries, boot and cloud. Both BOMs inherit a version and an overrides map from the shared base.
 * Each subclass seeds its own default version from the bundled versions file through getVersion.
 * Gradle creates the nested BOMs, and the boot and cloud actions configure them in place.
 */
package uk.co.galbefen.gradle.plugins.dependency

import org.gradle.api.Action
import org.gradle.api.provider.MapProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Nested
import uk.co.galbefen.gradle.BOOT_VERSION
import uk.co.galbefen.gradle.CLOUD_VERSION
import uk.co.galbefen.gradle.KOTLIN_VERSION
import uk.co.galbefen.gradle.getVersion

abstract class GalbefenDependencyManagementExtension {
    abstract val enabled: Property<Boolean>
    abstract val kotlinVersion: Property<String>

    init {
        enabled.convention(true)
        // The default comes from the bundled properties, read when the extension is constructed. A
        // build replaces it by setting the property.
        kotlinVersion.convention(getVersion(KOTLIN_VERSION))
    }

    abstract class GalbefenDependencyBOM {
        abstract val version: Property<String>
        abstract val overrides: MapProperty<String, String>

        init {
            // An empty convention means no overrides until the build adds entries.
            overrides.convention(mapOf())
        }
    }

    abstract class BootGalbefenDependencyBOM : GalbefenDependencyBOM() {
        init {
            // This subclass init runs after the base init, so both the overrides and version
            // conventions are in place.
            version.convention(getVersion(BOOT_VERSION))
        }
    }

    abstract class CloudGalbefenDependencyBOM : GalbefenDependencyBOM() {
        init {
            version.convention(getVersion(CLOUD_VERSION))
        }
    }

    @get:Nested
    abstract val boot: BootGalbefenDependencyBOM

    @get:Nested
    abstract val cloud: CloudGalbefenDependencyBOM

    open fun boot(action: Action<in BootGalbefenDependencyBOM>) = action.execute(boot)
    open fun cloud(action: Action<in CloudGalbefenDependencyBOM>) = action.execute(cloud)
}
