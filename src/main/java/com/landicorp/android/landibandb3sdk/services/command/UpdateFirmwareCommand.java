/*
 * Service command 74 with no result; setPath and setVersion store the image path and the version
 * text under "path" and "version".
 */
package com.landicorp.android.landibandb3sdk.services.command;

/**
 * Starts a firmware update; its progress is broadcast.
 */
public class UpdateFirmwareCommand extends ServiceCommand<Void> {

    public static final int WHAT = 74;

    public UpdateFirmwareCommand() {
        super(WHAT);
    }

    public void setPath(String path) {
        args.putString("path", path);
    }

    public void setVersion(String version) {
        args.putString("version", version);
    }
}
