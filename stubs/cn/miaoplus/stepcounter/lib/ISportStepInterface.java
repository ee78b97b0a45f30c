/*
 * Stand-in for the step counter library cn.miaoplus.stepcounter, which no registry reached here
 * serves: the binder interface of TodayStepService, for a service bound in the app's own process.
 */
package cn.miaoplus.stepcounter.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISportStepInterface extends IInterface {

    /** The kept daily records as a JSON array of {date_str, sportDate, stepNum, distance}. */
    String getTodaySportStepArray() throws RemoteException;

    /** Forgets the record of the day that starts at sportDate. */
    void deleteCacheData(long sportDate) throws RemoteException;

    abstract class Stub extends Binder implements ISportStepInterface {
        private static final String DESCRIPTOR = "cn.miaoplus.stepcounter.lib.ISportStepInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISportStepInterface asInterface(IBinder binder) {
            return binder == null ? null : (ISportStepInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
