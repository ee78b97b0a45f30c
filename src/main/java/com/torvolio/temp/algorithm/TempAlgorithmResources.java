/*
 * Groups a fixed app_name integer constant; private constructors stop either class being
 * instantiated.
 */
package com.torvolio.temp.algorithm;

/**
 * 模块资源 id
 */
public final class TempAlgorithmResources {
    private TempAlgorithmResources() {
    }

    public static final class Strings {

        private Strings() {
        }

        public static final int app_name = 2131755066;
    }
}
