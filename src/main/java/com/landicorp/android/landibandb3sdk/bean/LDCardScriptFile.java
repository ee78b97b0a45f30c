package com.landicorp.android.landibandb3sdk.bean;

import java.nio.charset.Charset;

/**
 * A card script file. Its header: [name length][name, ASCII][version length][version, ASCII];
 * the main name names the card application the script belongs to.
 */
public class LDCardScriptFile {

    private static final Charset ASCII = Charset.forName("US-ASCII");

    private String mainName;
    private String version;

    public void generateFromLandiBytes(byte[] bytes) {
        int nameLength = bytes[0] & 0xFF;
        mainName = new String(bytes, 1, nameLength, ASCII);
        int versionLength = bytes[1 + nameLength] & 0xFF;
        version = new String(bytes, 2 + nameLength, versionLength, ASCII);
    }

    public String getMainName() {
        return mainName;
    }

    public String getVersion() {
        return version;
    }
}
