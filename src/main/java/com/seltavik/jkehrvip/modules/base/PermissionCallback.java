package com.seltavik.jkehrvip.modules.base;

import com.tbruyelle.rxpermissions2.Permission;

/**
 * The answer to {@link BaseActivity#requestPermissions(PermissionCallback, String...)}.
 */
public interface PermissionCallback {
    void permissionGranted(Permission permission);

    void permissionDenied(Permission permission);

    void permissionPermanentDenied(Permission permission);

    /** All the permissions asked for were granted before the request. */
    void permissionHad();
}
