/*
 * Extension carrying an optional base name for jar archives, applied only when set.
 */
package uk.co.galbefen.gradle.tasks.jar

import org.gradle.api.provider.Property

abstract class GalbefenJarExtension {
    abstract val archiveBaseName: Property<String>
}
