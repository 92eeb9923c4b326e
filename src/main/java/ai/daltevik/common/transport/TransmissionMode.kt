package ai.daltevik.common.transport

enum class TransmissionMode {
    Writing, Reading
}
