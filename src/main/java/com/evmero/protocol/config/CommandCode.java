package com.evmero.protocol.config;

/**
 * command.CommandCode under the name some classes use.
 */
public class CommandCode extends com.evmero.protocol.command.CommandCode {
}
