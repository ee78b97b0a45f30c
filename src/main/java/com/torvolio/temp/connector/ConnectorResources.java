/*
 * Holds a fixed app_name integer, equal to TempAlgorithmResources's; private constructors block
 * instantiation.
 */
package com.torvolio.temp.connector;

/**
 * 模块资源 id
 */
public final class ConnectorResources {

    private ConnectorResources() {
    }

    public static final class Strings {

        private Strings() {
        }

        public static final int app_name = 2131755066;
    }
}
