/*
 * Holds Kotlin compiler settings as lazy Gradle properties that build scripts can override.
 */
package uk.co.galbefen.gradle.tasks.kotlin

import org.gradle.api.JavaVersion
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property

abstract class GalbefenKotlinExtension {
    abstract val jvmTarget: Property<JavaVersion>
    abstract val freeCompilerArgs: ListProperty<String>

    init {
        // Conventions apply only while no explicit value has been set.
        jvmTarget.convention(JavaVersion.VERSION_17)
        freeCompilerArgs.convention(emptyList())
    }
}
