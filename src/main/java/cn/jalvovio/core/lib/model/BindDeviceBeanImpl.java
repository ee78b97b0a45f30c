/*
 * Holds one bound device's record in plain fields behind the BindDeviceBean accessors, and carries
 * it between Android components as a Parcelable. Every getter and setter reads or replaces its
 * field directly, with no checks. getDevcieId is the one accessor with logic: it computes an id
 * from connect_type instead of returning a stored value. The Parcel constructor and writeToParcel
 * must list the fields in the same order and with the same read and write kinds, because a Parcel
 * is read back by position and carries no field names.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.core.lib.util.HexCodec;
import cn.jalvovio.lib.model.BindDeviceBean;

import java.util.ArrayList;

public class BindDeviceBeanImpl implements BindDeviceBean {

    private String device_sn;
    private long create_time;
    private int type_id;
    private String device_no;
    private int link_type;
    private String device_name;
    private String connect_name;
    private long update_time;
    private String logo;
    private int connect_type;
    private int id;
    private long current_time;
    /**
     * Declared with FunctionInfoBeanImpl elements, but the accessors take and return a raw
     * ArrayList, so nothing at compile time stops other element types from being stored here.
     */
    private ArrayList<FunctionInfoBeanImpl> function_info;
    private String tips;
    private long validity_date_sim;
    private int plat;
    private String device_name_en;
    private String device_des_en;
    private String buy_url;

    /**
     * Leaves every field at its Java default, null or 0, until setters or the Parcel constructor
     * fill it.
     */
    public BindDeviceBeanImpl() {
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
    public long getCreate_time() {
        return create_time;
    }

    @Override
    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    @Override
    public long getCurrent_time() {
        return current_time;
    }

    @Override
    public void setCurrent_time(long current_time) {
        this.current_time = current_time;
    }

    /**
     * Joins a fixed prefix with connect_type, turns that text into UTF-8 bytes and returns
     * HexCodec's hex form of them. The id depends on connect_type alone, so two beans that both
     * have connect_type 2 get the same id, while one with 3 gets a different one. If the encoding
     * throws, the exception is dropped and the plain, unencoded text is returned instead.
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
    public String getDevice_no() {
        return device_no;
    }

    @Override
    public void setDevice_no(String device_no) {
        this.device_no = device_no;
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
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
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
    public String getLogo() {
        return logo;
    }

    @Override
    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public int getPlat() {
        return plat;
    }

    @Override
    public void setPlat(int plat) {
        this.plat = plat;
    }

    @Override
    public String getTips() {
        return tips;
    }

    @Override
    public void setTips(String tips) {
        this.tips = tips;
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
    public long getUpdate_time() {
        return update_time;
    }

    @Override
    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    @Override
    public long getValidity_date_sim() {
        return validity_date_sim;
    }

    @Override
    public void setValidity_date_sim(long validity_date_sim) {
        this.validity_date_sim = validity_date_sim;
    }

    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel; it must stay
     * public, static and named CREATOR for the framework to find it.
     */
    public static final Parcelable.Creator<BindDeviceBeanImpl> CREATOR = new Parcelable.Creator<BindDeviceBeanImpl>() {
        @Override
        public BindDeviceBeanImpl createFromParcel(Parcel source) {
            return new BindDeviceBeanImpl(source);
        }

        @Override
        public BindDeviceBeanImpl[] newArray(int size) {
            return new BindDeviceBeanImpl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field on one side only makes every later read take the wrong bytes.
     */
    protected BindDeviceBeanImpl(Parcel in) {
        this.device_sn = in.readString();
        this.create_time = in.readLong();
        this.type_id = in.readInt();
        this.device_no = in.readString();
        this.link_type = in.readInt();
        this.device_name = in.readString();
        this.connect_name = in.readString();
        this.update_time = in.readLong();
        this.logo = in.readString();
        this.connect_type = in.readInt();
        this.id = in.readInt();
        this.current_time = in.readLong();
        // Builds the elements with FunctionInfoBeanImpl.CREATOR; a list that was null when written
        // comes back as null, not as an empty list.
        this.function_info = in.createTypedArrayList(FunctionInfoBeanImpl.CREATOR);
        this.tips = in.readString();
        this.validity_date_sim = in.readLong();
        this.plat = in.readInt();
        this.device_name_en = in.readString();
        this.device_des_en = in.readString();
        this.buy_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.device_sn);
        dest.writeLong(this.create_time);
        dest.writeInt(this.type_id);
        dest.writeString(this.device_no);
        dest.writeInt(this.link_type);
        dest.writeString(this.device_name);
        dest.writeString(this.connect_name);
        dest.writeLong(this.update_time);
        dest.writeString(this.logo);
        dest.writeInt(this.connect_type);
        dest.writeInt(this.id);
        dest.writeLong(this.current_time);
        dest.writeTypedList(this.function_info);
        dest.writeString(this.tips);
        dest.writeLong(this.validity_date_sim);
        dest.writeInt(this.plat);
        dest.writeString(this.device_name_en);
        dest.writeString(this.device_des_en);
        dest.writeString(this.buy_url);
    }

}
