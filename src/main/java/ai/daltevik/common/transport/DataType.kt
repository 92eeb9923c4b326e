package ai.daltevik.common.transport

enum class DataType(val contentType: String) {
    Text("text/plain"),
    Binary("application/octet-stream"),
    Object("application/json")
}
