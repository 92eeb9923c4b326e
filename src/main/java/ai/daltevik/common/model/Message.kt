package ai.daltevik.common.model

data class Message(val text: String)
