/*
 * Holds a string value and a domain label that defaults to empty.
 */
package ai.daltevik.core.type.value

data class URL(val value: String, val domain: String = "") : Value()
