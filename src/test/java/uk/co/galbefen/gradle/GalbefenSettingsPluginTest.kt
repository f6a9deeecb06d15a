/*
 * Tests the settings plugin by running a real Gradle build in a child process. A settings script
 * written into the temporary directory puts the plugin's compiled classes on its buildscript
 * classpath, applies the plugin (or runs other given script lines instead), and prints one line
 * describing the remote build cache. Environment variables passed to the child process drive the
 * setup, and each test compares the printed line.
 */
package uk.co.galbefen.gradle

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** The settings plugin needs a Settings object, so these tests run Gradle (stubs/gradle) on a small build. */
class GalbefenSettingsPluginTest {

    @TempDir
    lateinit var dir: File

    /** Runs the build with [env] and returns what its settings script printed of the remote build cache. */
    private fun remoteCache(env: Map<String, String>, apply: String = "apply plugin: 'uk.co.galbefen.gradle.settings'"): String {
        // The directory or jar that GalbefenSettingsPlugin was loaded from, which becomes the
        // build's buildscript classpath.
        val classes = GalbefenSettingsPlugin::class.java.protectionDomain.codeSource.location.path
        // ${'$'} leaves a literal ${...} for Groovy to expand, while $classes and $apply are
        // filled in by Kotlin; the null-safe calls print null when no remote cache is configured.
        dir.resolve("settings.gradle").writeText(
            """
            buildscript { dependencies { classpath files('$classes') } }
            $apply
            def remote = buildCache.remote
            println "remote=${'$'}{remote?.url} push=${'$'}{remote?.push} insecure=${'$'}{remote?.allowInsecureProtocol} credentials=${'$'}{remote?.credentials?.username}:${'$'}{remote?.credentials?.password}"
            """.trimIndent()
        )
        // Runs the stubs/gradle script, resolved against the working directory, quietly on the
        // temporary build with the help task; stderr is merged so any failure output appears in
        // the assertion message.
        val process = ProcessBuilder("bash", "stubs/gradle", "-q", "-p", dir.path, "help").redirectErrorStream(true)
        // The test JVM's own GRADLE_CACHE_ENABLED is removed first, so an empty map really runs
        // the build with it unset.
        process.environment().apply { remove("GRADLE_CACHE_ENABLED"); putAll(env) }
        val started = process.start()
        // All output is read before waiting, so the child cannot block on a full pipe.
        val output = started.inputStream.bufferedReader().readText()
        assertEquals(0, started.waitFor(), output)
        // Exactly one line must start with "remote="; none or several fail the test.
        return output.lines().single { it.startsWith("remote=") }
    }

    @Test
    fun `the remote build cache is set from the environment with push on, over HTTPS only`() {
        val env = mapOf(
            "GRADLE_CACHE_ENABLED" to "true", "GRADLE_CACHE_URL" to "https://127.0.0.1:8181/cache/",
            "GRADLE_CACHE_USER" to "builder", "GRADLE_CACHE_PASSWORD" to "secret"
        )

        // URL and credentials come straight from the environment, with push on and insecure
        // protocols off.
        assertEquals("remote=https://127.0.0.1:8181/cache/ push=true insecure=false credentials=builder:secret", remoteCache(env))
    }

    @Test
    fun `no remote build cache unless GRADLE_CACHE_ENABLED is true and the switch is on`() {
        // No remote cache at all gives null for every field.
        val none = "remote=null push=null insecure=null credentials=null:null"
        assertEquals(none, remoteCache(mapOf()))

        // Replaces the apply line: the script creates the switch extension, turns it off and calls
        // configureBuildCache itself, so the switch is tested with the environment still enabling
        // the cache.
        val switchedOff = """
            def cache = extensions.create('cacheSwitch', uk.co.galbefen.gradle.settings.GalbefenCacheSettingsExtension)
            cache.enabled = false
            uk.co.galbefen.gradle.settings.GalbefenSettingsKt.configureBuildCache(settings, cache)
        """.trimIndent()
        val env = mapOf("GRADLE_CACHE_ENABLED" to "true", "GRADLE_CACHE_URL" to "https://127.0.0.1:8181/cache/")
        assertEquals(none, remoteCache(env, switchedOff))
    }
}
