/*
 * Stand-in for the TangPlus glucose meter SDK (com.a91jkys.diebetes), which no registry reached here serves.
 * Thrown when no meter is found or a meter cannot be read.
 */
package com.a91jkys.diebetes;

public class DiebetesPlusException extends Exception {
    public DiebetesPlusException(String message) {
        super(message);
    }
}
