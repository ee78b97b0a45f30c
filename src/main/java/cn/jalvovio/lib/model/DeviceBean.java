/*
 * Gives read and write access to a catalogue device record and is Parcelable; unlike
 * BindDeviceBean it carries bind_status, isbind, bindnum, ishot and sort_no, but no device_no.
 */
package cn.jalvovio.lib.model;

import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A device record of the catalogue, as the server sends it.
 */
public interface DeviceBean extends Parcelable {
    /**
     * bind_status and isbind are separate int fields; this interface does not relate them.
     */
    int getBind_status();

    void setBind_status(int bind_status);

    int getLink_type();

    void setLink_type(int link_type);

    int getType_id();

    void setType_id(int type_id);

    int getBindnum();

    void setBindnum(int bindnum);

    String getBuy_url();

    void setBuy_url(String buy_url);

    String getConnect_name();

    void setConnect_name(String connect_name);

    int getConnect_type();

    void setConnect_type(int connect_type);

    String getDes_url();

    void setDes_url(String des_url);

    /**
     * The only getter here without a setter, so this id is read-only through the interface.
     */
    String getDevcieId();

    String getDevice_des();

    void setDevice_des(String device_des);

    String getDevice_des_en();

    void setDevice_des_en(String device_des_en);

    String getDevice_name();

    void setDevice_name(String device_name);

    String getDevice_name_en();

    void setDevice_name_en(String device_name_en);

    String getDevice_sn();

    void setDevice_sn(String device_sn);

    /**
     * A raw ArrayList: its elements are unchecked Objects that readers must cast.
     */
    ArrayList getFunction_info();

    void setFunction_info(ArrayList function_info);

    int getIsbind();

    void setIsbind(int isbind);

    int getIshot();

    void setIshot(int ishot);

    String getLogo();

    void setLogo(String logo);

    int getSort_no();

    void setSort_no(int sort_no);
}
