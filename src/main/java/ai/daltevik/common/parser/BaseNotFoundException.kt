/*
 * Parser exception carrying a fixed default message when none is given.
 */
package ai.daltevik.common.parser

class BaseNotFoundException(msg: String = "Base Not Found") : Exception(msg)
