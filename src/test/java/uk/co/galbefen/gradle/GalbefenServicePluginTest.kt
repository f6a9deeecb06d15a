package uk.co.galbefen.gradle

import io.spring.gradle.dependencymanagement.dsl.DependencyManagementExtension
import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.jvm.tasks.Jar
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.springframework.boot.gradle.tasks.bundling.BootJar
import uk.co.galbefen.gradle.extensions.GalbefenPluginExtension
import java.io.File

/** Applies plugins by id to a new project, lets [configure] act as the build's galbefen block, then evaluates it. */
fun evaluatedProject(dir: File, vararg ids: String, configure: GalbefenPluginExtension.() -> Unit = {}): Project {
    val project = ProjectBuilder.builder().withProjectDir(dir).withName("demo").build()
    project.extensions.extraProperties["MODULE_VERSION"] = "1.4.7"
    project.group = "uk.co.galbefen.demo"
    ids.forEach { project.plugins.apply(it) }
    (project.extensions.getByName("galbefen") as GalbefenPluginExtension).configure()
    (project as ProjectInternal).evaluate()
    return project
}

class GalbefenServicePluginTest {

    @TempDir
    lateinit var dir: File

    @Test
    fun `the service bundle sets up every plugin's work`() {
        val project = evaluatedProject(dir, "uk.co.galbefen.gradle.service") {
            sonar { projectName.set("Demo"); projectKey.set("demo") }
        }

        listOf(
            "bootBuildInfo", "ktlint", "formatKotlin", "detekt", "testReport", "combineJacocoReports", "sonarqube",
            "increaseModuleBuildVersion", "increaseModuleMinorVersion", "increaseModuleMajorVersion", "gradleWrapper"
        ).forEach { assertTrue(project.tasks.findByName(it) != null, "task $it") }

        val bootJar = project.tasks.getByName("bootJar") as BootJar
        val jar = project.tasks.getByName("jar") as Jar
        assertTrue(bootJar.enabled)
        assertFalse(jar.enabled)
        assertEquals("demo-1.4.7.jar", bootJar.archiveFileName.get())

        val managed = project.extensions.getByType(DependencyManagementExtension::class.java).managedVersions
        assertEquals("3.0.13", managed["org.springframework.boot:spring-boot-starter"])
        assertEquals("1.7.22", managed["org.jetbrains.kotlin:kotlin-stdlib"])
    }
}
