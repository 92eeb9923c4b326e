package ai.daltevik.client.stressor.cli

import kotlinx.cli.ArgType
import kotlinx.cli.Subcommand
import kotlinx.cli.default

abstract class CommonSubcommand(name: String, actionDescription: String) : Subcommand(name, actionDescription) {

    protected val logLevel by option(ArgType.String, "log-level", "l", "Log level (logback level name)").default("WARN")
}
