/*
 * Exercises the plugins' switches and branches with the helpers defined beside
 * GalbefenPluginsTest: evaluatedProject, withEnv, runTask and managedVersions. The cases are each
 * enabled flag turned off, publishing with no publish URL, choosing repository credentials from
 * environment variables, per-BOM property overrides, and the version tasks with and without a
 * build number. Every test builds and evaluates a fresh project under the JUnit temporary
 * directory.
 */
package uk.co.galbefen.gradle

import org.gradle.api.artifacts.repositories.MavenArtifactRepository
import org.gradle.api.credentials.AwsCredentials
import org.gradle.api.publish.PublishingExtension
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.sonarqube.gradle.SonarQubeTask
import java.io.File

/** The switches, branches and error paths that the plugins' jobs rest on. */
class GalbefenRulesTest {

    @TempDir
    lateinit var dir: File

    @Test
    fun `each enabled switch turned off leaves its work undone`() {
        // A publish URL is supplied, so a missing publication can only come from the publishing
        // switch being off.
        val project = withEnv("ITC_MAVEN_AWS_S3_REPO_PUBLISH_URL" to "s3://galbefen-maven/publish") {
            evaluatedProject(dir, "uk.co.galbefen.gradle.service", "uk.co.galbefen.gradle.publishing") {
                buildConfigurations { enabled.set(false) }
                dependencyManagement { enabled.set(false) }
                ktlint { enabled.set(false) }
                jacoco { enabled.set(false) }
                sonar { enabled.set(false) }
                versioning { enabled.set(false) }
                publishing { enabled.set(false) }
            }
        }

        // With build configurations off, no configuration gets the exclude rules the core plugin
        // would add.
        assertTrue(project.configurations.none { it.excludeRules.isNotEmpty() })
        // Spring Boot imports its own BOM; the cloud BOM comes only from dependency management.
        assertNull(project.managedVersions()["org.springframework.cloud:spring-cloud-starter-openfeign"])
        assertNull(project.configurations.findByName("ktlint"))
        assertNull(project.tasks.findByName("combineJacocoReports"))
        // The sonarqube task is still registered with sonar off, but the plugin's detekt config
        // path property is not set on it.
        assertNull((project.tasks.getByName("sonarqube") as SonarQubeTask).properties["detekt.sonar.kotlin.config.path"])
        assertNull(project.tasks.findByName("increaseModuleBuildVersion"))
        assertNull(project.tasks.findByName("makeModuleVersionSnapshot"))
        assertTrue(project.extensions.getByType(PublishingExtension::class.java).publications.isEmpty())
    }

    @Test
    fun `publishing without a publish URL keeps only the snapshot task`() {
        // Removing the publish URL leaves publishing switched on, so the branch taken depends on
        // the URL alone.
        val project = withEnv("ITC_MAVEN_AWS_S3_REPO_PUBLISH_URL" to null) {
            evaluatedProject(dir, "uk.co.galbefen.gradle", "uk.co.galbefen.gradle.publishing")
        }

        val publishing = project.extensions.getByType(PublishingExtension::class.java)
        assertTrue(publishing.publications.isEmpty())
        assertTrue(publishing.repositories.isEmpty())
        // The snapshot task is registered even when no publication or repository is set up.
        assertTrue(project.tasks.findByName("makeModuleVersionSnapshot") != null)
    }

    @Test
    fun `repositories take the repository user when one is set, else the AWS key pair`() {
        // Each call evaluates into its own subdirectory, named by how many extra variables it gets
        // (1, then 3), and returns the credentials of both the "maven" resolution repository and
        // the publishing repository as "access:secret:token".
        fun credentials(vararg env: Pair<String, String?>) = withEnv("ITC_MAVEN_AWS_S3_REPO_PUBLISH_URL" to "s3://galbefen-maven/publish", *env) {
            val project = evaluatedProject(dir.resolve("${env.size}"), "uk.co.galbefen.gradle", "uk.co.galbefen.gradle.publishing")
            val publishing = project.extensions.getByType(PublishingExtension::class.java)
            listOf(project.repositories.getByName("maven"), publishing.repositories.single()).map {
                with((it as MavenArtifactRepository).getCredentials(AwsCredentials::class.java)) { "$accessKey:$secretKey:$sessionToken" }
            }
        }

        // With no repository user set, both repositories use the AWS key pair together with the
        // session token.
        assertEquals(listOf("test-key:test-secret:token", "test-key:test-secret:token"), credentials("AWS_SESSION_TOKEN" to "token"))
        // Once a user and password are set, they replace the key pair, and the session token is
        // left null even though it is present in the environment.
        assertEquals(
            listOf("user:password:null", "user:password:null"),
            credentials("ITC_MAVEN_AWS_S3_REPO_USERNAME" to "user", "ITC_MAVEN_AWS_S3_REPO_PASSWORD" to "password", "AWS_SESSION_TOKEN" to "token")
        )
    }

    @Test
    fun `the BOMs take the Kotlin version and their own overrides`() {
        val project = evaluatedProject(dir, "uk.co.galbefen.gradle") {
            dependencyManagement {
                // Sent to the Boot BOM as kotlin.version, so kotlin-stdlib is managed at 1.7.20
                // instead of the default 1.7.22.
                kotlinVersion.set("1.7.20")
                // Each override reaches only its own BOM: snakeyaml.version goes to Boot and
                // spring-cloud-openfeign.version goes to Cloud.
                boot { overrides.put("snakeyaml.version", "1.33") }
                cloud { overrides.put("spring-cloud-openfeign.version", "4.0.1") }
            }
        }

        val managed = project.managedVersions()
        assertEquals("1.7.20", managed["org.jetbrains.kotlin:kotlin-stdlib"])
        assertEquals("1.33", managed["org.yaml:snakeyaml"])
        assertEquals("4.0.1", managed["org.springframework.cloud:spring-cloud-starter-openfeign"])
    }

    @Test
    fun `the version tasks count up with and without a build number`() {
        val project = evaluatedProject(dir, "uk.co.galbefen.gradle", "uk.co.galbefen.gradle.versioning")

        // The versions are computed from MODULE_VERSION 1.4.7 each time, not from the file a
        // previous task wrote: minor gives 1.5.7, and the next major gives 2.0.7 rather than
        // 3.0.7.
        assertEquals("1.5.7", project.runTask("increaseModuleMinorVersion"))
        assertEquals("2.0.7", project.runTask("increaseModuleMajorVersion"))
        // The build-number task fails when the project has no buildNumber property.
        assertThrows(Exception::class.java) { project.runTask("increaseModuleBuildVersion") }

        // With a build number, the last part becomes 12 as well: 1.4.7 gives 1.5.12 for minor and
        // 2.0.12 for major.
        project.extensions.extraProperties["buildNumber"] = "12"
        assertEquals("1.5.12", project.runTask("increaseModuleMinorVersion"))
        assertEquals("2.0.12", project.runTask("increaseModuleMajorVersion"))
    }
}
