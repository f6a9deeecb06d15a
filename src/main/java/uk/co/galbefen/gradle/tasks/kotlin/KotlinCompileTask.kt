/*
 * Applies the extension's JVM target and extra compiler arguments to every KotlinCompile task in
 * the project.
 */
package uk.co.galbefen.gradle.tasks.kotlin

import org.gradle.api.Project
import org.gradle.kotlin.dsl.withType
import org.jetbrains.kotlin.gradle.tasks.KotlinCompile

fun Project.configureCompileKotlinTask(ext: GalbefenKotlinExtension) {
    tasks.withType<KotlinCompile> {
        // majorVersion turns VERSION_17 into "17".
        kotlinOptions.jvmTarget = ext.jvmTarget.get().majorVersion
        kotlinOptions.freeCompilerArgs = ext.freeCompilerArgs.get()
    }
}
