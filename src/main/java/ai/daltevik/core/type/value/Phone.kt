/*
 * Gives a plain string value its own data class on top of Text.
 */
package ai.daltevik.core.type.value

data class Phone(override val value: String) : Text(value)
