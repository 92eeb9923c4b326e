/*
 * Parser exception whose message defaults to a fixed text when omitted.
 */
package ai.daltevik.common.parser

class DomainException(msg: String = "Domain Error") : Exception(msg)
