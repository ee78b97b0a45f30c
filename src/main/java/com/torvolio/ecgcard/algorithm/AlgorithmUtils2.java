/*
 * A non-instantiable holder with no members; its private constructor blocks construction.
 */
package com.torvolio.ecgcard.algorithm;

public final class AlgorithmUtils2 {
    private AlgorithmUtils2() {
    }
}
