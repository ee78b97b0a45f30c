/*
 * Stand-in for the Hcoor scale SDK (com.hcoor.sdk), which no registry reached here serves.
 * Thrown when a command needs a scale connection that is not open.
 */
package com.hcoor.sdk;

public class BTNotReadyException extends Exception {
    public BTNotReadyException(String message) {
        super(message);
    }
}
