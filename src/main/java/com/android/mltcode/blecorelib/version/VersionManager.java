/*
 * Holds four version slots (software, firmware, latest and target) in a singleton and compares
 * them, while static parsers turn strings into VersionInfo. Setting the latest version triggers
 * notifyListener, which passes its code on when a listener is set. The two comparisons look at
 * minor, then patch, then build, and ignore major. getTargetVersion supplies a default target when
 * none was set.
 */
package com.android.mltcode.blecorelib.version;

import com.android.mltcode.blecorelib.log.BleLog;

public class VersionManager {

    private static VersionManager instance = new VersionManager();

    private VersionInfo softwareVersion;
    private VersionInfo firmwareVersion;
    private VersionInfo latestVersion;
    private VersionInfo targetVersion;

    private VersionListener listener;

    private VersionManager() {}

    /**
     * Numeric parts default to 0 and code and label to null when a parser leaves them unset.
     */
    public static final class VersionInfo {
        private int major;
        private int minor;
        private int patch;
        private int build;
        private String code;
        private String label;

        public int getMinor() {
            return minor;
        }

        public int getPatch() {
            return patch;
        }

        public int getBuild() {
            return build;
        }

        public String getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }

    }


    public static final VersionInfo parseVersion(String version) {
        VersionInfo versionInfo = new VersionInfo();
        String[] versionArray = version.split("\\.");
        try {
            versionInfo.major = Integer.valueOf(versionArray[0]);
            versionInfo.minor = Integer.valueOf(versionArray[1]);
            versionInfo.patch = Integer.valueOf(versionArray[2]);
            versionInfo.build = Integer.valueOf(versionArray[3]);
            // The code always starts with 1, whatever the parsed major part is
            versionInfo.code = String.format("%d%d%d%d", 1, versionInfo.minor,
                    versionInfo.patch, versionInfo.build);
        } catch (Exception e) {
            versionInfo.code = version;
        }
        BleLog.e("debug_version", version);
        return versionInfo;
    }

    /**
     * Only a four-character string is parsed, one digit per part, so "1234" gives 1, 2, 3, 4. Code
     * is set to the input even when a digit fails; any other length leaves code null and all
     * numbers 0. The label is stored in every case.
     */
    public static final VersionInfo parseVersionWithLabel(String version, String label) {
        VersionInfo versionInfo = new VersionInfo();
        if (version.length() == 4) {
            try {
                versionInfo.major = Integer.valueOf(version.substring(0, 1));
                versionInfo.minor = Integer.valueOf(version.substring(1, 2));
                versionInfo.patch = Integer.valueOf(version.substring(2, 3));
                versionInfo.build = Integer.valueOf(version.substring(3, 4));
            } catch (Exception e) {

            }
            versionInfo.code = version;
        }
        versionInfo.label = label;
        BleLog.e("debug_version", version);
        return versionInfo;
    }

    public static VersionManager getInstance() {
        return instance;
    }

    /**
     * With four or more parts the first is the major; with fewer, major is 1 and parts 0 to 2 fill
     * minor, patch and build. "3.4.5" gives major 1, minor 3, patch 4, build 5 and code "1345".
     * Fewer than three parts throws inside the try, and code becomes the input.
     */
    public static final VersionInfo parseVersionWithDefaultMajor(String version) {
        VersionInfo versionInfo = new VersionInfo();
        String[] versionArray = version.split("\\.");
        try {
            int index = 4;
            int startpoint = 0;
            if (versionArray != null && versionArray.length >= index) {
                startpoint++;
                versionInfo.major = Integer.valueOf(versionArray[startpoint - 1]);
            }else {
                versionInfo.major = 1;
            }
            versionInfo.minor = Integer.valueOf(versionArray[startpoint++]);
            versionInfo.patch = Integer.valueOf(versionArray[startpoint++]);
            versionInfo.build = Integer.valueOf(versionArray[startpoint++]);
            // The code always starts with 1, whatever the parsed major part is
            versionInfo.code = String.format("%d%d%d%d", 1, versionInfo.minor,
                    versionInfo.patch, versionInfo.build);
        } catch (Exception e) {
            versionInfo.code = version;
        }
        BleLog.e("debug_version", version);
        return versionInfo;
    }

    public void setFirmwareVersion( VersionInfo versionInfo ) {
        this.firmwareVersion = versionInfo;
    }

    public VersionInfo getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setLatestVersion( VersionInfo latestVersion ) {
        this.latestVersion = latestVersion;
        notifyListener();
    }

    /**
     * Does nothing until both a listener and a latest version exist; the code passed on can be
     * null for a version parsed with a label.
     */
    public void notifyListener(){
        if(listener!=null&&latestVersion!=null){
            listener.onVersion(latestVersion.getCode());
        }
    }

    public void setSoftwareVersion( VersionInfo versionInfo ) {
        this.softwareVersion = versionInfo;
    }

    public VersionInfo getLatestVersion() {
        return latestVersion;
    }

    public void setTargetVersion( VersionInfo targetVersionInfo ) {
        this.targetVersion = targetVersionInfo;
    }

    /**
     * Strictly newer only: firmware 5.2.5 against latest 5.2.4 (minor, patch, build) is true at
     * the patch step, and equal versions give false. Major is not compared, and a missing firmware
     * or latest version gives false.
     */
    public boolean isFirmwareNewerThanLatest() {
        if ( firmwareVersion != null && latestVersion != null ) {
            if ( firmwareVersion.getMinor() > latestVersion.getMinor() ) {
                return true;
            } else if ( firmwareVersion.getMinor() == latestVersion.getMinor() ) {
                if ( firmwareVersion.getPatch() > latestVersion.getPatch() ) {
                    return true;
                } else if ( firmwareVersion.getPatch() == latestVersion.getPatch() ) {
                    if ( firmwareVersion.getBuild() > latestVersion.getBuild()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the same minor, patch, build order as the firmware check. It reads targetVersion
     * directly, so it returns false until a target is set or getTargetVersion has created the
     * default.
     */
    public boolean isSoftwareNewerThanTarget() {
        if ( softwareVersion != null && targetVersion != null ) {
            if ( softwareVersion.getMinor() > targetVersion.getMinor() ) {
                return true;
            } else if ( softwareVersion.getMinor() == targetVersion.getMinor() ) {
                if ( softwareVersion.getPatch() > targetVersion.getPatch() ) {
                    return true;
                } else if ( softwareVersion.getPatch() == targetVersion.getPatch() ) {
                    if ( softwareVersion.getBuild() > targetVersion.getBuild()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public VersionInfo getSoftwareVersion() {
        return softwareVersion;
    }

    /**
     * Creates the default target on first call: major 1 and code "1000", with minor, patch and
     * build at 0, so any software version with a non-zero minor, patch or build counts as newer.
     */
    public VersionInfo getTargetVersion() {
        if(null ==targetVersion  ) {
            targetVersion = new VersionInfo();
            targetVersion.major = 1;
            targetVersion.code = "1000";
        }
        return targetVersion;
    }

    public interface VersionListener{

        void onVersion(String code);
    }
}
