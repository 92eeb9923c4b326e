/*
 * Shared no-op root span whose operation name is "_blank".
 */
package ai.daltevik.common.monitoring.performance

object Blank: BlankSpan(null, "_blank")
