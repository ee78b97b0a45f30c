package com.dortano.i;

/**
 * util.Logger under its other name.
 */
public class Logger extends com.dortano.util.Logger {
}
