/*
 * Holds a mutable value and its timestamp, with an optional last emitted value and time.
 */
package ai.daltevik.client.signal

import ai.daltevik.time.currentTime

class SignalValue(var value: Any, var time: Long = currentTime(), var lastEmittedValue: Any? = null, var lastEmittedTime: Long? = null)
