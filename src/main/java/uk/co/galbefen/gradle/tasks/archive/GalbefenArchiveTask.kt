/*
 * Makes every archive task, existing or added later, reproducible by dropping file timestamps and
 * fixing entry order.
 */
package uk.co.galbefen.gradle.tasks.archive

import org.gradle.api.Project
import org.gradle.api.tasks.bundling.AbstractArchiveTask
import org.gradle.kotlin.dsl.withType

fun Project.configureArchiveTask() {
    tasks.withType<AbstractArchiveTask> {
        isPreserveFileTimestamps = false
        isReproducibleFileOrder = true
    }
}
