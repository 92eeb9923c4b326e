/*
 * Shared base with a type string and alternatives bound to JSON key values.
 */
package ai.daltevik.core.type.value

import com.fasterxml.jackson.annotation.JsonProperty

abstract class Value {
    val type: String = ""

    @JsonProperty("values")
    var alternativeValues: List<Value> = emptyList()
}
