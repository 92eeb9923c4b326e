package ai.daltevik.time

/**
 * Current time in epoch milliseconds.
 */
fun currentTime(): Long = System.currentTimeMillis()
