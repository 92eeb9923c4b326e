/*
 * Holds a float amount plus product and unit labels, both empty by default.
 */
package ai.daltevik.core.type.value

data class Quantity(val value: Float, val product: String = "", val unit: String = "") : Value()
