/*
 * Factories for ArgumentsBuilder: an empty one, or one holding the given values in order.
 */
package arguments

fun EMPTY(): ArgumentsBuilder = ArgumentsBuilder()

fun of(vararg parameters: Any?): ArgumentsBuilder = ArgumentsBuilder(parameters.toList())
