/*
 * Turns telephony call-state changes into band reminders sent through the service. When the phone
 * rings, the caller's number is resolved to a contact name where possible and sent on a new
 * thread. When a call that rang is picked up or ends, a numeric state code is sent, also on a new
 * thread. A ringing flag links these states, so each ring leads to at most one follow-up code. The
 * previous state and event time are kept so that an idle event arriving within two seconds of a
 * non-idle one can be ignored.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class PhoneCallListener extends PhoneStateListener {

    /**
     * Set on RINGING and cleared when the follow-up code is sent, so an outgoing call that never
     * rang sends no code.
     */
    private boolean ringing = false;

    /**
     * Holds the resolved contact name or the number, and sendIncomingCall reads it from another
     * thread.
     */
    private String incomingNumber;

    private LDDeviceOperatorServices service;

    private long lastEventTime;

    private int lastState;

    private Context context;

    public PhoneCallListener(LDDeviceOperatorServices service) {

        this.service = service;

        context = service.getApplicationContext();

    }

    /**
     *
     * 查找来电号码是否是联系人
     *
     * @param context
     * @param incomingNumber
     * @return
     */

    private String lookupContactName(Context context,String incomingNumber){

        Log.e("phoneReminder","incomingNumber is"+incomingNumber);

        String[] PHONES_PROJECTION = new String[] {
                Phone.DISPLAY_NAME, Phone.DATA1};

        if(incomingNumber == null){
            return "";
        }

        // On API 23 and later the contacts permission is checked at runtime, and without it the
        // raw number is returned unmatched.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){

            PackageManager pm = context.getPackageManager();

            boolean permission = (PackageManager.PERMISSION_GRANTED ==pm.checkPermission("android.permission.READ_CONTACTS", context.getPackageName()));

            if (!permission){
                return incomingNumber;
            }

        }

        try {

            Cursor cursor = context.getContentResolver().query(
                    Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

            if (cursor != null) {

                for(int i = 0;i<cursor.getCount();i++){

                    cursor.moveToPosition(i);

                    int nameFieldColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);

                    int numberFieldColumnIndex = cursor.getColumnIndex(Phone.DATA1);

                    String contactName = cursor.getString(nameFieldColumnIndex);

                    String number = cursor.getString(numberFieldColumnIndex);

                    if (!TextUtils.isEmpty(number)){

                        // Only digits are compared: a contact stored as 1234-5678 becomes
                        // 12345678, which matches an incoming +0012345678 because that string
                        // contains it, and numbers with fewer than eight digits never match.
                        String digits = number.replaceAll("[^0-9]", "");

                        if (!TextUtils.isEmpty(digits)&&digits.length()>=8){

                            if(incomingNumber.contains(digits)){

                                Log.e("phoneReminder","number is"+number+" displayName is"+contactName);

                                cursor.close();

                                return contactName;

                            }
                        }
                    }
                }

                cursor.close();

            }

            // With no matching contact, or a null cursor, the raw number is returned.
            return incomingNumber;

        }catch(Exception e)
        {
            e.printStackTrace();

            return incomingNumber;
        }

    }



    private void sendIncomingCall() {

        new Thread(){
            @Override
            public void run() {
                super.run();

                service.remindIncomingCall(incomingNumber);
            }
        }.start();
    }


    // callState is the reminder code sent to the band: 1, 2 or 3, anything else becomes 0
    private void sendCallState(int callState) {

        final byte reminderType;

        switch (callState) {

            case 1:

                reminderType = 1;

                break;

            case 2:

                reminderType = 2;

                break;

            case 3:

                reminderType = 3;

                break;

            default:

                reminderType = 0;

                break;

        }

        new Thread(){
            @Override
            public void run() {
                super.run();
                service.remindCallState(reminderType);
            }
        }.start();
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        super.onCallStateChanged(state, incomingNumber);

        long callTime = System.currentTimeMillis();
        long eventTime = callTime - lastEventTime;


        switch (state) {

            case TelephonyManager.CALL_STATE_RINGING:

                ringing = true;

                if(incomingNumber == null){
                    incomingNumber = "";
                }

                String calledName = lookupContactName(context,incomingNumber);

                // This writes the field rather than the parameter of the same name, so the thread
                // started next sends the looked-up name.
                this.incomingNumber = calledName;

                sendIncomingCall();

                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:

                if(ringing){
                    ringing = false;
                    sendCallState(1);
                }

                break;

            case TelephonyManager.CALL_STATE_IDLE:

                // Idle within 2000 ms of a non-idle state is ignored: ringing at t=0 then idle at
                // t=1500 sends nothing and leaves ringing set, while idle at t=3000 sends code 3.
                if( !(eventTime < 2000 && lastState != TelephonyManager.CALL_STATE_IDLE)){

                    if(ringing){
                        ringing = false;
                        sendCallState(3);
                    }

                }

                break;

            default:

                break;
        }

        // Recorded after every event, including ignored ones, so the next idle is timed from this
        // one.
        lastState = state;

        lastEventTime = callTime;
    }
}
