/*
 * Node lifetimes that, paired with an id, key state lookups.
 */
package ai.daltevik.core.dialogue

enum class Scope {
    Turn, Session, User, Client
}
