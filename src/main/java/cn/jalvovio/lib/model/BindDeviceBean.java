/*
 * Gives read and write access to each field of a bound device record; as a Parcelable, an instance
 * can travel between Android components in an Intent or Bundle.
 */
package cn.jalvovio.lib.model;

import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A device record of the catalogue bound to the user, as the server sends it.
 */
public interface BindDeviceBean extends Parcelable {
    String getBuy_url();

    void setBuy_url(String buy_url);

    String getConnect_name();

    void setConnect_name(String connect_name);

    int getConnect_type();

    void setConnect_type(int connect_type);

    long getCreate_time();

    void setCreate_time(long create_time);

    long getCurrent_time();

    void setCurrent_time(long current_time);

    /**
     * The only getter here without a setter, so the id it returns cannot be changed through this
     * interface; it is separate from the int getId.
     */
    String getDevcieId();

    String getDevice_des_en();

    void setDevice_des_en(String device_des_en);

    String getDevice_name();

    void setDevice_name(String device_name);

    String getDevice_name_en();

    void setDevice_name_en(String device_name_en);

    String getDevice_no();

    void setDevice_no(String device_no);

    String getDevice_sn();

    void setDevice_sn(String device_sn);

    /**
     * A raw ArrayList, so element types go unchecked and readers must cast.
     */
    ArrayList getFunction_info();

    void setFunction_info(ArrayList function_info);

    int getId();

    void setId(int id);

    int getLink_type();

    void setLink_type(int link_type);

    String getLogo();

    void setLogo(String logo);

    int getPlat();

    void setPlat(int plat);

    String getTips();

    void setTips(String tips);

    int getType_id();

    void setType_id(int type_id);

    long getUpdate_time();

    void setUpdate_time(long update_time);

    long getValidity_date_sim();

    void setValidity_date_sim(long validity_date_sim);
}
