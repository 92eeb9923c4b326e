package ai.daltevik.concurrent

fun sleep(millis: Long) = Thread.sleep(millis)
