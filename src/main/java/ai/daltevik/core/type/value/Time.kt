/*
 * Sends Jackson deserialization of Time through a custom deserializer that reads the JSON into a
 * tree and chooses the concrete subclass from its fields. Objects typed interval become an
 * Interval whose ends are each read as GrainedTime. Any other object must carry value and grain
 * fields.
 */
package ai.daltevik.core.type.value

import ai.daltevik.common.ObjectUtil

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

import java.time.ZonedDateTime

@JsonDeserialize(using = Time.Deserializer::class)
open class Time : Value() {

    class Deserializer : JsonDeserializer<Time>() {
        // An object with type "interval" becomes an Interval, anything else a GrainedTime
        override fun deserialize(jsonParser: JsonParser, deserializationContext: DeserializationContext?): Time {
            val node: JsonNode = ObjectUtil.defaultMapper.readTree(jsonParser)

            if (node.has("type") && node.get("type").asText() == "interval") {
                // A missing end stays null, so an Interval may be open on either side.
                val from = if (node.has("from")) ObjectUtil.defaultMapper.treeToValue(node.get("from"), GrainedTime::class.java) else null
                val to = if (node.has("to")) ObjectUtil.defaultMapper.treeToValue(node.get("to"), GrainedTime::class.java) else null

                return Interval(from, to)
            } else {
                // Fails if value is absent or not a zoned date-time text.
                val value = ZonedDateTime.parse(node.get("value").asText())
                val grain = node.get("grain").asText()

                return GrainedTime(value, grain)
            }
        }
    }
}
