package uk.co.galbefen.gradle.plugins.ktlint

import org.gradle.api.Project
import org.gradle.api.tasks.JavaExec
import org.gradle.kotlin.dsl.get
import org.gradle.kotlin.dsl.register

internal fun Project.configureKtlintPlugin(
    ext: GalbefenKtLintExtension
) {
    // The flag is read once, here, so it must be set before this runs; later changes have no
    // effect.
    if (ext.enabled.get()) {
        configurations.create("ktlint")

        dependencies.add("ktlint", "com.pinterest:ktlint:${ext.version.get()}")

        tasks.register<JavaExec>("ktlint") {
            group = "verification"
            description = "Check Kotlin code style."
            mainClass.set("com.pinterest.ktlint.Main")
            classpath = configurations["ktlint"]
            // Patterns starting with ! exclude generated and test paths, and every other .kt file
            // is checked.
            args = listOf("!**/generated/**", "!**/test/**", "**/*.kt")
        }

        tasks.register<JavaExec>("formatKotlin") {
            description = "Fix Kotlin code style deviations."
            mainClass.set("com.pinterest.ktlint.Main")
            classpath = configurations["ktlint"]
            // On Java 16 and later, formatting reaches into java.lang and fails unless it is opened.
            jvmArgs("--add-opens=java.base/java.lang=ALL-UNNAMED")
            args = listOf("-F", "!**/generated/**", "!**/test/**", "**/*.kt")
        }

        tasks.getByName("check").dependsOn(tasks.getByName("ktlint")) // Add ktlint task to check lifecycle
    }
}
