/*
 * Entry point for the stressor command line. With no arguments it prints two usage lines and
 * builds no parser. Otherwise a kotlinx-cli parser dispatches the arguments to the agent or master
 * subcommand.
 */
package ai.daltevik.client.stressor

import ai.daltevik.client.stressor.cli.AgentSubcommand
import ai.daltevik.client.stressor.cli.MasterSubcommand

import kotlinx.cli.ArgParser

object Application {

    private const val NAME = "daltevik-client-stressor"

    @JvmStatic
    fun main(args: Array<String>) {
        if (args.isEmpty()) {
            println("Usage: $NAME command options_list")
            println("       $NAME -h to get list of supported commands")
        } else {
            ArgParser(NAME).run {
                subcommands(AgentSubcommand, MasterSubcommand)
                parse(args)
            }
        }
    }
}
