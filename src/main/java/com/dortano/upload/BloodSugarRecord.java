/*
 * Holds one stored blood sugar reading for a device: the value and temperature as strings, the
 * measurement time, when it was added and uploaded, a history flag and whether it has been
 * uploaded. BloodSugarDb finds and updates rows using the strings given in the field annotations,
 * such as creatTime, macAddress, isCommitServer and uploadTime, so those strings must stay in step
 * with its lookups.
 */
package com.dortano.upload;

import com.lidroid.sn.db.a.b_2;
import com.lidroid.sn.db.a.e;
import com.lidroid.sn.db.a.g;
import com.lidroid.sn.db.a.h;

import java.util.Date;

@h(name="SC_BloodSuger")
public class BloodSugarRecord {
	public int getId() {
		return id;
	}

	public void setMacAddress(String mac) {
		this.macAddress = mac;
	}

	public void setMeasuredAt(Date measuredAt) {
		this.measuredAt = measuredAt;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setBloodSugar(String bloodSugar) {
		this.bloodSugar = bloodSugar;
	}

	public void setAddedAt(Date addedAt) {
		this.addedAt = addedAt;
	}

	public String getBloodSugar() {
		return bloodSugar;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public void setUploadedAt(Date uploadedAt) {
		this.uploadedAt = uploadedAt;
	}

	public Date getMeasuredAt() {
		return measuredAt;
	}

	public void setHistoryFlag(String historyFlag) {
		this.historyFlag = historyFlag;
	}

	public String getHistoryFlag() {
		return historyFlag;
	}


	@g
	@e
	private int id;

	@b_2(column="uploadTime")
	private Date uploadedAt;

	@b_2(column="macAddress")
	private String macAddress;

	@b_2(column="addTime")
	private Date addedAt;

	@b_2(column="isHistory")
	private String historyFlag;

	@b_2(column="bloodSuger")
	private String bloodSugar;

	@b_2(column="tempreture")
	private String temperature;

	@b_2(column="creatTime")
	private Date measuredAt;

	/**
	 * Starts false; findUnuploaded selects rows where this is not true, and markUploaded sets it.
	 */
	@b_2(column="isCommitServer")
	private boolean uploaded=false;
}
