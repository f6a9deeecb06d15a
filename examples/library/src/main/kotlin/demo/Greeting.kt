/*
 * Returns a greeting string that puts the given name after "Hello, ".
 */
package demo

fun greeting(name: String) = "Hello, $name"
