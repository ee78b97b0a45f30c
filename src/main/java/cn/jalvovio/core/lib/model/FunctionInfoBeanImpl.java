/*
 * Lets one function entry cross between Android components as a Parcel: writeToParcel writes the
 * id and then the name, and CREATOR reads them back in that same order.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One function of a device (what it measures), as its functional id and name.
 */
public class FunctionInfoBeanImpl implements Parcelable {
    private int functional_id;
    private String name;

    /**
     * Reads must follow the write order, int and then string; changing either side alone would
     * make the other misread the parcel.
     */
    public static final Parcelable.Creator<FunctionInfoBeanImpl> CREATOR = new Parcelable.Creator<FunctionInfoBeanImpl>() {
        @Override
        public FunctionInfoBeanImpl createFromParcel(Parcel source) {
            FunctionInfoBeanImpl bean = new FunctionInfoBeanImpl();
            bean.functional_id = source.readInt();
            bean.name = source.readString();
            return bean;
        }

        @Override
        public FunctionInfoBeanImpl[] newArray(int size) {
            return new FunctionInfoBeanImpl[size];
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(functional_id);
        dest.writeString(name);
    }
}
