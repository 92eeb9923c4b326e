package ai.daltevik.util

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import kotlin.reflect.KProperty

/**
 * Gives the SLF4J logger of the class that owns the property.
 */
class LoggerDelegate {
    operator fun getValue(thisRef: Any, property: KProperty<*>): Logger = LoggerFactory.getLogger(thisRef.javaClass)
}
