/*
 * Outcome passed to timing callbacks: block returned normally or threw.
 */
package ai.daltevik.common.monitoring.performance

enum class Result {
    Processed, Failed
}
