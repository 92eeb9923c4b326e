package ai.daltevik.common.transport

data class Cookie(val name: String, val value: String) {

    override fun toString() = "$name=$value"

    companion object {
        /**
         * Reads the name and value of a Set-Cookie header's value; its attributes are left out.
         */
        fun from(header: String): Cookie = header.substringBefore(';').split('=', limit = 2).let {
            Cookie(it[0].trim(), it.getOrElse(1) { "" }.trim())
        }
    }
}
