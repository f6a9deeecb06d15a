package uk.co.galbefen.gradle.extensions

import org.gradle.api.Action
import org.gradle.api.tasks.Nested
import uk.co.galbefen.gradle.plugins.configuration.GalbefenBuildConfigurationsExtension
import uk.co.galbefen.gradle.plugins.dependency.GalbefenDependencyManagementExtension
import uk.co.galbefen.gradle.plugins.detekt.GalbefenDetektExtension
import uk.co.galbefen.gradle.plugins.jacoco.GalbefenJacocoExtension
import uk.co.galbefen.gradle.plugins.ktlint.GalbefenKtLintExtension
import uk.co.galbefen.gradle.plugins.publishing.GalbefenPublishingExtension
import uk.co.galbefen.gradle.plugins.sonar.GalbefenSonarqubePluginExtension
import uk.co.galbefen.gradle.plugins.versions.GalbefenVersioningExtension
import uk.co.galbefen.gradle.tasks.jar.GalbefenJarExtension
import uk.co.galbefen.gradle.tasks.kotlin.GalbefenKotlinExtension
import uk.co.galbefen.gradle.tasks.wrapper.GalbefenGradleExtension

abstract class GalbefenPluginExtension {
    @get:Nested
    abstract val sonar: GalbefenSonarqubePluginExtension

    @get:Nested
    abstract val gradle: GalbefenGradleExtension

    @get:Nested
    abstract val kotlin: GalbefenKotlinExtension

    @get:Nested
    abstract val detekt: GalbefenDetektExtension

    @get:Nested
    abstract val ktlint: GalbefenKtLintExtension

    @get:Nested
    abstract val jar: GalbefenJarExtension

    @get:Nested
    abstract val dependencyManagement: GalbefenDependencyManagementExtension

    @get:Nested
    abstract val versioning: GalbefenVersioningExtension

    @get:Nested
    abstract val buildConfigurations: GalbefenBuildConfigurationsExtension

    @get:Nested
    abstract val jacoco: GalbefenJacocoExtension

    @get:Nested
    abstract val publishing: GalbefenPublishingExtension

    /**
     * Each of these methods runs the caller's action directly against the matching nested instance
     * and returns nothing. Gradle's Action-based DSL lets build scripts write a feature block with
     * a trailing lambda.
     */
    open fun sonar(action: Action<in GalbefenSonarqubePluginExtension>) = action.execute(sonar)
    open fun gradle(action: Action<in GalbefenGradleExtension>) = action.execute(gradle)
    open fun kotlin(action: Action<in GalbefenKotlinExtension>) = action.execute(kotlin)
    open fun detekt(action: Action<in GalbefenDetektExtension>) = action.execute(detekt)
    open fun ktlint(action: Action<in GalbefenKtLintExtension>) = action.execute(ktlint)
    open fun jar(action: Action<in GalbefenJarExtension>) = action.execute(jar)
    open fun dependencyManagement(action: Action<in GalbefenDependencyManagementExtension>) = action.execute(dependencyManagement)
    open fun versioning(action: Action<in GalbefenVersioningExtension>) = action.execute(versioning)
    open fun buildConfigurations(action: Action<in GalbefenBuildConfigurationsExtension>) = action.execute(buildConfigurations)
    open fun jacoco(action: Action<in GalbefenJacocoExtension>) = action.execute(jacoco)
    open fun publishing(action: Action<in GalbefenPublishingExtension>) = action.execute(publishing)
}
