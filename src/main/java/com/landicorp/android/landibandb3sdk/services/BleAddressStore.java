/*
 * Keeps one saved BLE device address in private shared preferences, behind a singleton created on
 * first use. The preferences file is named after the class's simple name and the address lives
 * under a single fixed key, so saving overwrites the only stored value and clearing removes it.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.content.Context;
import android.content.SharedPreferences;

public class BleAddressStore {

    private static BleAddressStore instance;

    private static Object instanceLock = new Object();

    private final String simpleClassName = getClass().getSimpleName();

    private final String logTag = simpleClassName;

    private final int mode = Context.MODE_PRIVATE;

    private final String addressKey  = "BLE_DEVICE_ADDRESS_KEY";

    private Context context;


    private BleAddressStore(Context context){
        this.context = context;
    }


    /**
     * The first caller's context is kept, and contexts passed on later calls are ignored.
     */
    public static BleAddressStore getInstance(Context context) {

        synchronized (instanceLock){

            if (instance != null){

                return instance;

            }else{

                instance = new BleAddressStore(context);

                return instance;
            }
        }
    }

    public String getSavedAddress(){

        return context.getSharedPreferences(logTag,mode).getString(addressKey,null);
    }


    public void saveAddress(String address){

        SharedPreferences mySharedPreferences= context.getSharedPreferences(logTag, mode);

        SharedPreferences.Editor editor = mySharedPreferences.edit();

        editor.putString(addressKey,address);

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    public void clearSavedAddress(){
        SharedPreferences mySharedPreferences= context.getSharedPreferences(logTag, mode);

        SharedPreferences.Editor editor = mySharedPreferences.edit();

        editor.remove(addressKey);

        editor.apply();
    }
}
