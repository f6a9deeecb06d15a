/*
 * Prints a greeting for the first command-line argument, or for "service" when no argument is
 * given.
 */
package demo

fun greeting(name: String) = "Hello, $name"

fun main(args: Array<String>) {
    println(greeting(args.firstOrNull() ?: "service"))
}
