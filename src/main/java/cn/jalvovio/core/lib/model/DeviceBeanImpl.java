/*
 * Holds one device record, including its bind counts and bind state, behind the DeviceBean
 * accessors, and carries it between Android components as a Parcelable. The accessors read or
 * replace fields directly with no checks, and getDevcieId computes an id from connect_type instead
 * of storing one. The Parcel constructor must read the fields in exactly the order and kinds that
 * writeToParcel writes them, since a Parcel has no field names. The function_info list goes
 * through writeList, which records each element's class so that the reader can resolve it with a
 * class loader.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.core.lib.util.HexCodec;
import cn.jalvovio.lib.model.DeviceBean;

import java.util.ArrayList;

public class DeviceBeanImpl implements DeviceBean {

    private String device_sn;
    private String device_name;
    private String device_des;
    private String des_url;
    private String device_name_en;
    private String device_des_en;
    private String buy_url;
    private int bindnum;
    private int isbind;
    private int ishot;
    private int connect_type;
    private String connect_name;
    private String logo;
    private int sort_no;
    /**
     * Typed with FunctionInfoBeanImpl elements, though the raw-ArrayList accessors accept any
     * list.
     */
    private ArrayList<FunctionInfoBeanImpl> function_info;
    private int bind_status;
    private int link_type;
    private int type_id;

    public DeviceBeanImpl() {
    }

    @Override
    public int getBind_status() {
        return bind_status;
    }

    @Override
    public void setBind_status(int bind_status) {
        this.bind_status = bind_status;
    }

    @Override
    public int getLink_type() {
        return link_type;
    }

    @Override
    public void setLink_type(int link_type) {
        this.link_type = link_type;
    }

    @Override
    public int getType_id() {
        return type_id;
    }

    @Override
    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    @Override
    public int getBindnum() {
        return bindnum;
    }

    @Override
    public void setBindnum(int bindnum) {
        this.bindnum = bindnum;
    }

    @Override
    public String getBuy_url() {
        return buy_url;
    }

    @Override
    public void setBuy_url(String buy_url) {
        this.buy_url = buy_url;
    }

    @Override
    public String getConnect_name() {
        return connect_name;
    }

    @Override
    public void setConnect_name(String connect_name) {
        this.connect_name = connect_name;
    }

    @Override
    public int getConnect_type() {
        return connect_type;
    }

    @Override
    public void setConnect_type(int connect_type) {
        this.connect_type = connect_type;
    }

    @Override
    public String getDes_url() {
        return des_url;
    }

    @Override
    public void setDes_url(String des_url) {
        this.des_url = des_url;
    }

    /**
     * Takes a fixed prefix plus connect_type as UTF-8 bytes and hex-encodes them with HexCodec.
     * Every bean with the same connect_type therefore gets the same id, and if the encoding
     * throws, the unencoded text is returned instead.
     */
    @Override
    public String getDevcieId() {
        String ret = "MiaoHealth_" + connect_type;
        try {
            byte[] result = ret.toString().getBytes("utf-8");
            ret = new String(HexCodec.encodeHex(result));
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public String getDevice_des() {
        return device_des;
    }

    @Override
    public void setDevice_des(String device_des) {
        this.device_des = device_des;
    }

    @Override
    public String getDevice_des_en() {
        return device_des_en;
    }

    @Override
    public void setDevice_des_en(String device_des_en) {
        this.device_des_en = device_des_en;
    }

    @Override
    public String getDevice_name() {
        return device_name;
    }

    @Override
    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    @Override
    public String getDevice_name_en() {
        return device_name_en;
    }

    @Override
    public void setDevice_name_en(String device_name_en) {
        this.device_name_en = device_name_en;
    }

    @Override
    public String getDevice_sn() {
        return device_sn;
    }

    @Override
    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    @Override
    public ArrayList getFunction_info() {
        return function_info;
    }

    @Override
    public void setFunction_info(ArrayList function_info) {
        this.function_info = function_info;
    }

    @Override
    public int getIsbind() {
        return isbind;
    }

    @Override
    public void setIsbind(int isbind) {
        this.isbind = isbind;
    }

    @Override
    public int getIshot() {
        return ishot;
    }

    @Override
    public void setIshot(int ishot) {
        this.ishot = ishot;
    }

    @Override
    public String getLogo() {
        return logo;
    }

    @Override
    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public int getSort_no() {
        return sort_no;
    }

    @Override
    public void setSort_no(int sort_no) {
        this.sort_no = sort_no;
    }

    /**
     * Android finds this public static CREATOR to rebuild instances, and arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<DeviceBeanImpl> CREATOR = new Parcelable.Creator<DeviceBeanImpl>() {
        @Override
        public DeviceBeanImpl createFromParcel(Parcel source) {
            return new DeviceBeanImpl(source);
        }

        @Override
        public DeviceBeanImpl[] newArray(int size) {
            return new DeviceBeanImpl[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Mirrors writeToParcel field by field; a change to the order or kind on one side must be made
     * on the other too, or every later value is read from the wrong position.
     */
    protected DeviceBeanImpl(Parcel in) {
        this.device_sn = in.readString();
        this.device_name = in.readString();
        this.device_des = in.readString();
        this.des_url = in.readString();
        this.device_name_en = in.readString();
        this.device_des_en = in.readString();
        this.buy_url = in.readString();
        this.bindnum = in.readInt();
        this.isbind = in.readInt();
        this.ishot = in.readInt();
        this.connect_type = in.readInt();
        this.connect_name = in.readString();
        this.logo = in.readString();
        this.sort_no = in.readInt();
        // A fresh list is created before readList fills it, so function_info is never null after
        // unparceling, even if it was null when written.
        this.function_info = new ArrayList<FunctionInfoBeanImpl>();
        // The class loader lets each element's recorded class name resolve to FunctionInfoBeanImpl
        // when it is read back.
        in.readList(this.function_info, FunctionInfoBeanImpl.class.getClassLoader());
        this.link_type = in.readInt();
        this.type_id = in.readInt();
        this.bind_status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.device_sn);
        dest.writeString(this.device_name);
        dest.writeString(this.device_des);
        dest.writeString(this.des_url);
        dest.writeString(this.device_name_en);
        dest.writeString(this.device_des_en);
        dest.writeString(this.buy_url);
        dest.writeInt(this.bindnum);
        dest.writeInt(this.isbind);
        dest.writeInt(this.ishot);
        dest.writeInt(this.connect_type);
        dest.writeString(this.connect_name);
        dest.writeString(this.logo);
        dest.writeInt(this.sort_no);
        dest.writeList(this.function_info);
        dest.writeInt(this.link_type);
        dest.writeInt(this.type_id);
        dest.writeInt(this.bind_status);
    }
}
