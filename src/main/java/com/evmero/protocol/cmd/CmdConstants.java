package com.evmero.protocol.cmd;

import com.evmero.protocol.command.CommandCode;

/**
 * CommandCode under the name some operates use.
 */
public class CmdConstants extends CommandCode {
}
