package com.evmero.protocol.constant;

/**
 * command.CommandCode under the name some classes use.
 */
public class CommandCode extends com.evmero.protocol.command.CommandCode {
}
