/*
 * Open base holding one string value that subclasses such as Phone override.
 */
package ai.daltevik.core.type.value

open class Text(open val value: String) : Value()
