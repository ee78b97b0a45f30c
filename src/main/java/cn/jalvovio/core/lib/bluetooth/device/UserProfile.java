package cn.jalvovio.core.lib.bluetooth.device;

import cn.jalvovio.core.lib.bluetooth.model.UserData;

/**
 * Static view of the user data last given to a driver (BaseBluetoothDevice.setUserData), for
 * drivers that read it without an instance.
 */
public final class UserProfile {

    static UserData userData = new UserData();

    private UserProfile() {
    }

    public static int getSex() {
        return userData.getSex();
    }

    public static int getHeight() {
        return userData.getHeight();
    }

    public static int getWeight() {
        return userData.getWeight();
    }

    public static String getBirthday() {
        return userData.getBirthday();
    }
}
