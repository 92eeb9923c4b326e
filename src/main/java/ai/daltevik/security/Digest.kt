package ai.daltevik.security

import java.security.MessageDigest
import java.util.UUID

object Digest {

    /**
     * A new random id: the SHA-1 of a random UUID, as 40 hex digits.
     */
    fun sha1(): String = MessageDigest.getInstance("SHA-1").digest(UUID.randomUUID().toString().toByteArray())
        .joinToString("") { "%02x".format(it) }
}
