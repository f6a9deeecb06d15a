/*
 * Stand-in for the Kotlin DSL members that the Galbefen plugins call. A Gradle distribution ships
 * the real package; the gradle-api artifact that hosts Gradle here does not, so these few members
 * are written from how the plugins call them, and stubs/gradle puts them on Gradle's classpath.
 */
package org.gradle.kotlin.dsl

import groovy.lang.Closure
import groovy.lang.GroovyObject
import org.gradle.api.DomainObjectCollection
import org.gradle.api.NamedDomainObjectCollection
import org.gradle.api.PolymorphicDomainObjectContainer
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.artifacts.dsl.DependencyHandler
import org.gradle.api.plugins.ExtensionContainer
import org.gradle.api.tasks.TaskContainer
import org.gradle.api.tasks.TaskProvider
import kotlin.reflect.KProperty

/** `extensions["name"]`: the extension of that name; fails when there is none. */
operator fun ExtensionContainer.get(name: String): Any = getByName(name)

/** `configurations["name"]`: the element of that name; fails when there is none. */
operator fun <T : Any> NamedDomainObjectCollection<T>.get(name: String): T = getByName(name)

/** `val NAME: String by project`: reads the project property NAME when the value is used. */
operator fun Project.provideDelegate(thisRef: Any?, property: KProperty<*>) = ProjectPropertyDelegate(this)

/**
 * This stub always calls project.property, so a missing property fails even when declared
 * nullable, unlike Gradle's Kotlin DSL, which gives null there.
 */
class ProjectPropertyDelegate(private val project: Project) {
    /** Fails with Gradle's missing-property error when the project has no such property. */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> getValue(thisRef: Any?, property: KProperty<*>): T = project.property(property.name) as T
}

/** Runs [builder] against this Groovy object: `"method"("name" to value) { nested calls }`. */
fun <T> Any.withGroovyBuilder(builder: GroovyBuilderScope.() -> T): T = GroovyBuilderScope(this as GroovyObject).builder()

class GroovyBuilderScope(private val receiver: GroovyObject) {
    /** Invokes the method named by this string with the pairs as named arguments and a nested block. */
    operator fun String.invoke(vararg arguments: Pair<String, Any?>, builder: GroovyBuilderScope.() -> Any? = {}): Any? =
        receiver.invokeMethod(this, arrayOf(mapOf(*arguments), NestedBlock(receiver, builder)))
}

/** A Groovy closure that runs a nested block against the closure's delegate, as Groovy builders set it. */
private class NestedBlock(
    private val receiver: GroovyObject,
    private val builder: GroovyBuilderScope.() -> Any?
) : Closure<Any?>(receiver) {
    override fun call(vararg args: Any?): Any? = GroovyBuilderScope((delegate ?: receiver) as GroovyObject).builder()
}

inline fun <reified S : Any> DomainObjectCollection<in S>.withType(noinline configuration: S.() -> Unit): DomainObjectCollection<S> =
    withType(S::class.java, configuration)

inline fun <reified T : Task> TaskContainer.register(name: String, noinline configuration: T.() -> Unit): TaskProvider<T> =
    register(name, T::class.java, configuration)

inline fun <reified T : Any> ExtensionContainer.configure(noinline configuration: T.() -> Unit) =
    configure(T::class.java, configuration)

inline fun <reified U : Any> PolymorphicDomainObjectContainer<in U>.create(name: String, noinline configuration: U.() -> Unit): U =
    create(name, U::class.java, configuration)

fun Project.dependencies(configuration: DependencyHandler.() -> Unit) = dependencies.configuration()
