package com.cynenix.micms.connection.parser;

/**
 * ResponseParser under the name of the parser package.
 */
public class ResponseParser extends com.cynenix.micms.connection.ecg.ResponseParser {
}
