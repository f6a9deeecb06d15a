/*
 * Tests the Galbefen plugins by building a Gradle project in JUnit's temporary directory and
 * applying plugin ids to it. Each test then lets a lambda configure the galbefen extension,
 * evaluates the project, and inspects the plugins, repositories, configurations, tasks and
 * extensions left behind. The shared helpers do three jobs: one runs a task's actions directly and
 * reads back gradle.properties, one changes environment variables inside the running JVM for the
 * length of a block, and one reads the dependency-management versions. Environment-driven branches
 * are reached by evaluating inside withEnv, because values read during evaluation must be present
 * before the block ends.
 */
package uk.co.galbefen.gradle

import io.gitlab.arturbosch.detekt.extensions.DetektExtension
import io.spring.gradle.dependencymanagement.dsl.DependencyManagementExtension
import org.gradle.api.JavaVersion
import org.gradle.api.Project
import org.gradle.api.artifacts.repositories.MavenArtifactRepository
import org.gradle.api.credentials.AwsCredentials
import org.gradle.api.internal.artifacts.DefaultModuleIdentifier
import org.gradle.api.internal.artifacts.configurations.ResolutionStrategyInternal
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.publish.PublishingExtension
import org.gradle.api.publish.maven.MavenPublication
import org.gradle.api.tasks.JavaExec
import org.gradle.api.tasks.wrapper.Wrapper
import org.gradle.jvm.tasks.Jar
import org.gradle.testfixtures.ProjectBuilder
import org.gradle.testing.jacoco.plugins.JacocoPluginExtension
import org.gradle.testing.jacoco.tasks.JacocoReport
import org.jetbrains.kotlin.gradle.tasks.KotlinCompile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.sonarqube.gradle.SonarQubeTask
import org.springframework.boot.gradle.tasks.bundling.BootJar
import uk.co.galbefen.gradle.extensions.GalbefenPluginExtension
import java.io.File
import java.time.Duration
import java.util.Properties

/** Applies plugins by id to a new project, lets [configure] act as the build's galbefen block, then evaluates it. */
fun evaluatedProject(dir: File, vararg ids: String, configure: GalbefenPluginExtension.() -> Unit = {}): Project {
    val project = ProjectBuilder.builder().withProjectDir(dir).withName("demo").build()
    // The plugins read MODULE_VERSION as a project property, and 1.4.7 is the version every
    // expected jar, publication and version-task result below is built from.
    project.extensions.extraProperties["MODULE_VERSION"] = "1.4.7"
    project.group = "uk.co.galbefen.demo"
    // Plugins are applied in the order given, and the galbefen extension must exist once they are,
    // because getByName on the next line fails otherwise.
    ids.forEach { project.plugins.apply(it) }
    (project.extensions.getByName("galbefen") as GalbefenPluginExtension).configure()
    (project as ProjectInternal).evaluate()
    return project
}

/** Runs the actions of the task [name], as Gradle does, and returns MODULE_VERSION from gradle.properties. */
fun Project.runTask(name: String): String {
    // Creates gradle.properties holding 1.4.7 only when the file is absent, so a file already
    // rewritten by an earlier task in the same test is kept rather than reset.
    projectDir.resolve("gradle.properties").takeUnless { it.exists() }?.writeText("MODULE_VERSION=1.4.7\n")
    val task = tasks.getByName(name)
    // Only the task's own actions run, in order, with no dependencies, inputs or up-to-date checks
    // involved.
    task.actions.forEach { it.execute(task) }
    return Properties().apply { projectDir.resolve("gradle.properties").reader().use { load(it) } }.getProperty("MODULE_VERSION")
}

/** Runs [block] with these environment variables set (or removed, for null) in this JVM, as the plugins read them. */
@Suppress("UNCHECKED_CAST")
fun <T> withEnv(vararg variables: Pair<String, String?>, block: () -> T): T {
    // Reflectively opens the map "m" that backs the unmodifiable view returned by System.getenv(),
    // so entries can be changed in place for this JVM.
    val env = System.getenv().javaClass.getDeclaredField("m").apply { isAccessible = true }
        .get(System.getenv()) as MutableMap<String, String>
    // Takes a full copy before any change so that the finally block can restore the exact prior
    // environment.
    val before = HashMap(env)
    // A null value removes the variable; any other value sets or replaces it.
    variables.forEach { (name, value) -> if (value == null) env.remove(name) else env[name] = value }
    try {
        return block()
    } finally {
        // Restoring the whole map, even when the block throws, also undoes any variables the block
        // itself changed.
        env.clear()
        env.putAll(before)
    }
}

/**
 * Keys are "group:name" coordinates, for example "org.jetbrains.kotlin:kotlin-stdlib", mapped to
 * the version the imported BOMs manage.
 */
fun Project.managedVersions(): Map<String, String> =
    extensions.getByType(DependencyManagementExtension::class.java).managedVersions

class GalbefenPluginsTest {

    /**
     * JUnit gives each test a fresh directory, and every project built by a test is rooted in it.
     */
    @TempDir
    lateinit var dir: File

    @Test
    fun `core applies the plugins and sets repositories, configurations, kotlin, wrapper and jars`() {
        val project = evaluatedProject(dir, "uk.co.galbefen.gradle") {
            // A cache time-to-live of 2 minutes, which is read back through the resolution
            // strategy further down.
            buildConfigurations { cacheTtl.set(2); cacheUnit.set("minutes") }
            kotlin { jvmTarget.set(JavaVersion.VERSION_11); freeCompilerArgs.set(listOf("-Xjsr305=strict")) }
            jar { archiveBaseName.set("library") }
        }

        listOf("java", "kotlin", "kotlin-jpa", "kotlin-noarg", "kotlin-allopen", "kotlin-spring", "io.spring.dependency-management")
            .forEach { assertTrue(project.plugins.hasPlugin(it), it) }
        // The S3 repository named "maven" appears only when ITC_MAVEN_AWS_S3_REPO_URL is set, as
        // the second project at the end of this test shows, so this list depends on the test run's
        // environment supplying it.
        assertEquals(
            listOf("MavenLocal", "maven", "MavenRepo", "Gradle Central Plugin Repository"),
            project.repositories.map { it.name }
        )
        assertEquals("s3://galbefen-maven/releases", (project.repositories.getByName("maven") as MavenArtifactRepository).url.toString())

        val compileClasspath = project.configurations.getByName("compileClasspath")
        // The core plugin adds an exclude rule for spring-boot-starter-tomcat to compileClasspath.
        assertTrue(compileClasspath.excludeRules.any { it.module == "spring-boot-starter-tomcat" })
        // Asks the cache policy about an arbitrary module "a:b" that has no versions and zero age;
        // the keepFor of the answer reflects the time-to-live configured above, so 2 minutes is
        // expected.
        val expiry = (compileClasspath.resolutionStrategy as ResolutionStrategyInternal).cachePolicy
            .versionListExpiry(DefaultModuleIdentifier.newId("a", "b"), emptySet(), Duration.ZERO)
        assertEquals(Duration.ofMinutes(2), expiry.keepFor)

        val compileKotlin = project.tasks.getByName("compileKotlin") as KotlinCompile
        // JavaVersion.VERSION_11 reaches the compiler options as the string "11".
        assertEquals("11", compileKotlin.kotlinOptions.jvmTarget)
        assertEquals(listOf("-Xjsr305=strict"), compileKotlin.kotlinOptions.freeCompilerArgs)

        // The wrapper task is registered as gradleWrapper rather than the usual wrapper name, and
        // is pinned to 7.6.
        val wrapper = project.tasks.getByName("gradleWrapper") as Wrapper
        assertEquals("7.6", wrapper.gradleVersion)
        assertTrue(wrapper.distributionUrl.endsWith("/distributions/gradle-7.6-bin.zip"), wrapper.distributionUrl)

        val jar = project.tasks.getByName("jar") as Jar
        assertTrue(jar.enabled)
        // The name is the base name, a dash, MODULE_VERSION and ".jar": library + 1.4.7 gives
        // library-1.4.7.jar.
        assertEquals("library-1.4.7.jar", jar.archiveFileName.get())
        // Timestamps are dropped and file order is fixed so the archive bytes do not depend on
        // when or where it was built.
        assertFalse(jar.isPreserveFileTimestamps)
        assertTrue(jar.isReproducibleFileOrder)

        // The second project gets its own subdirectory, and the repository URL is removed only
        // while it is evaluated; the "maven" repository then drops out while the others keep their
        // order.
        val local = withEnv("ITC_MAVEN_AWS_S3_REPO_URL" to null) { evaluatedProject(dir.resolve("local"), "uk.co.galbefen.gradle") }
        assertEquals(listOf("MavenLocal", "MavenRepo", "Gradle Central Plugin Repository"), local.repositories.map { it.name })
    }

    @Test
    fun `boot turns the boot jar on and the plain jar off, named with the module version`() {
        val project = evaluatedProject(dir, "uk.co.galbefen.gradle", "uk.co.galbefen.gradle.boot") {
            jar { archiveBaseName.set("service") }
        }

        val bootJar = project.tasks.getByName("bootJar") as BootJar
        assertTrue(bootJar.enabled)
        // The boot jar takes the base name set through the jar block: service + 1.4.7 gives
        // service-1.4.7.jar.
        assertEquals("service-1.4.7.jar", bootJar.archiveFileName.get())
        // With the boot plugin applied, the plain jar task is disabled so that only the boot jar
        // is built.
        assertFalse(project.tasks.getByName("jar").enabled)
        assertTrue(project.tasks.findByName("bootBuildInfo") != null)
    }

    @Test
    fun `ktlint adds its configuration, the check task wired into check, and the format task`() {
        val project = evaluatedProject(dir, "uk.co.galbefen.gradle", "uk.co.galbefen.gradle.ktlint")

        val ktlint = project.tasks.getByName("ktlint") as JavaExec
        val formatKotlin = project.tasks.getByName("formatKotlin") as JavaExec
        assertEquals(listOf("com.pinterest:ktlint:0.48.2"), project.configurations.getByName("ktlint").dependencies.map { "${it.group}:${it.name}:${it.version}" })
        assertEquals("com.pinterest.ktlint.Main", ktlint.mainClass.get())
        assertEquals(listOf("!**/generated/**", "!**/test/**", "**/*.kt"), ktlint.args)
        assertEquals(listOf("-F", "!**/generated/**", "!**/test/**", "**/*.kt"), formatKotlin.args)
        val check = project.tasks.getByName("check")
        assertTrue(ktlint in check.taskDependencies.getDependencies(check))
    }

    @Test
    fun `detekt takes the tool version, sources, config file and the cli`() {
        val project = evaluatedProject(dir, "uk.co.galbefen.gradle", "uk.co.galbefen.gradle.detekt") {
            detekt { config.set("config/detekt.yml") }
        }

        val detekt = project.extensions.getByType(DetektExtension::class.java)
        assertEquals("1.22.0", detekt.toolVersion)
        // Detekt scans src/main only, resolved against the project directory.
        assertEquals(setOf(dir.resolve("src/main")), detekt.source.files)
        // The configured relative path "config/detekt.yml" is resolved against the project
        // directory.
        assertEquals(setOf(dir.resolve("config/detekt.yml")), detekt.config.files)
        // The detekt-cli dependency carries the same version as the tool.
        assertTrue(project.configurations.getByName("detekt").dependencies.any { it.name == "detekt-cli" && it.version == "1.22.0" })
    }

    @Test
    fun `jacoco combines the reports without the excluded classes and runs them after test`() {
        // Empty class files are enough, since the test checks only which files the report's class
        // directories keep after filtering.
        val classes = dir.resolve("build/classes/kotlin/main/demo").apply { mkdirs() }
        listOf("Service", "UserController", "OrderDto", "Generated").forEach { classes.resolve("$it.class").writeText("") }
        val project = evaluatedProject(dir, "uk.co.galbefen.gradle", "uk.co.galbefen.gradle.jacoco") {
            // Only Generated is excluded by the test; HTML output is switched on so both report
            // formats can be checked.
            jacoco { exclusions.set(listOf("**/Generated.*")); reports { htmlEnabled.set(true) } }
        }

        assertEquals("0.8.8", project.extensions.getByType(JacocoPluginExtension::class.java).toolVersion)
        val report = project.tasks.getByName("combineJacocoReports") as JacocoReport
        assertTrue(report.reports.xml.required.get())
        assertTrue(report.reports.html.required.get())
        // The XML report is written to the path that the sonar test expects in
        // sonar.coverage.jacoco.xmlReportPaths.
        assertEquals(dir.resolve("build/reports/jacoco/test/jacocoTestReport.xml"), report.reports.xml.outputLocation.get().asFile)
        // Only Service.class survives: Generated is removed by the test's exclusion, while
        // UserController and OrderDto are removed by exclusions the plugin applies itself.
        assertEquals(setOf("Service.class"), report.classDirectories.files.map { it.name }.toSet())
        val test = project.tasks.getByName("test")
        // The test task is finalized by both the test report and the combined coverage report, so
        // they run after tests even when tests fail.
        assertEquals(setOf("testReport", "combineJacocoReports"), test.finalizedBy.getDependencies(test).map { it.name }.toSet())
    }

    @Test
    fun `sonar gives the sonarqube task the project, report paths and exclusions`() {
        val project = evaluatedProject(dir, "uk.co.galbefen.gradle", "uk.co.galbefen.gradle.sonar") {
            sonar { projectName.set("Demo"); projectKey.set("demo-key") }
        }

        val properties = (project.tasks.getByName("sonarqube") as SonarQubeTask).properties
        assertEquals("Demo", properties["sonar.projectName"])
        assertEquals("demo-key", properties["sonar.projectKey"])
        // Both report paths are built from buildDir and match where the jacoco and detekt reports
        // are written.
        assertEquals("${project.buildDir}/reports/jacoco/test/jacocoTestReport.xml", properties["sonar.coverage.jacoco.xmlReportPaths"])
        assertEquals("${project.buildDir}/reports/detekt/detekt.xml", properties["sonar.kotlin.detekt.reportPaths"])
        // sonar.coverage.exclusions is a comma-separated list of patterns, and controllers are
        // among them.
        assertTrue(properties["sonar.coverage.exclusions"]!!.split(",").contains("**/*Controller.*"))
    }

    @Test
    fun `versioning rewrites MODULE_VERSION in gradle properties`() {
        val project = evaluatedProject(dir, "uk.co.galbefen.gradle", "uk.co.galbefen.gradle.versioning")
        // buildNumber is set after evaluation and is still picked up, since the task reads it only
        // when its actions run.
        project.extensions.extraProperties["buildNumber"] = "12"

        // The last part of 1.4.7 is replaced by the build number 12, giving 1.4.12.
        assertEquals("1.4.12", project.runTask("increaseModuleBuildVersion"))
    }

    @Test
    fun `publishing publishes the java component to the S3 repository and makes snapshots`() {
        // The publish URL is present only during evaluation, so the publishing setup must read it
        // then.
        val project = withEnv("ITC_MAVEN_AWS_S3_REPO_PUBLISH_URL" to "s3://galbefen-maven/publish") {
            evaluatedProject(dir, "uk.co.galbefen.gradle", "uk.co.galbefen.gradle.publishing")
        }

        val publishing = project.extensions.getByType(PublishingExtension::class.java)
        val publication = publishing.publications.getByName("maven") as MavenPublication
        // The coordinates come from the project group, the project name "demo" and MODULE_VERSION
        // 1.4.7.
        assertEquals("uk.co.galbefen.demo:demo:1.4.7", "${publication.groupId}:${publication.artifactId}:${publication.version}")
        assertEquals(setOf("demo-1.4.7.jar"), publication.artifacts.map { it.file.name }.toSet())
        val repository = publishing.repositories.single() as MavenArtifactRepository
        assertEquals("s3://galbefen-maven/publish", repository.url.toString())
        // No repository user is set here, so the access key is expected to come from the AWS key
        // pair in the test run's environment.
        assertEquals("test-key", repository.getCredentials(AwsCredentials::class.java).accessKey)
        // The snapshot task drops the last part of 1.4.7 and appends -SNAPSHOT, giving
        // 1.4-SNAPSHOT.
        assertEquals("1.4-SNAPSHOT", project.runTask("makeModuleVersionSnapshot"))
    }

    @Test
    fun `the service bundle sets up every plugin's work`() {
        // The service bundle id alone is applied, so every task checked below must come from
        // plugins the bundle applies itself.
        val project = evaluatedProject(dir, "uk.co.galbefen.gradle.service") {
            sonar { projectName.set("Demo"); projectKey.set("demo") }
        }

        listOf(
            "bootBuildInfo", "ktlint", "formatKotlin", "detekt", "testReport", "combineJacocoReports", "sonarqube",
            "increaseModuleBuildVersion", "increaseModuleMinorVersion", "increaseModuleMajorVersion", "gradleWrapper"
        ).forEach { assertTrue(project.tasks.findByName(it) != null, "task $it") }
        assertTrue(project.tasks.getByName("bootJar").enabled)
        assertFalse(project.tasks.getByName("jar").enabled)
        val managed = project.managedVersions()
        // These are the default BOM versions with no overrides: Boot 3.0.13, Kotlin 1.7.22 through
        // the kotlin.version property, and Cloud 4.0.6 for openfeign.
        assertEquals("3.0.13", managed["org.springframework.boot:spring-boot-starter"])
        assertEquals("1.7.22", managed["org.jetbrains.kotlin:kotlin-stdlib"])
        assertEquals("4.0.6", managed["org.springframework.cloud:spring-cloud-starter-openfeign"])
    }
}
