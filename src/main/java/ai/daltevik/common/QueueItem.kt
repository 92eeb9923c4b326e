package ai.daltevik.common

/**
 * An output waiting in a socket's queue to be sent.
 */
class QueueItem(val value: Any)
