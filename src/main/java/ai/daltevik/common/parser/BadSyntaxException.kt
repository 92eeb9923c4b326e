/*
 * Parser exception whose message falls back to a fixed default text.
 */
package ai.daltevik.common.parser

class BadSyntaxException(msg: String = "Bad Syntax") : Exception(msg)
