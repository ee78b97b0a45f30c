/*
 * Record of one abnormal ECG piece. EcgPieceCache builds it from each query row and reads its
 * fields on insert. The id is set only at construction and has no getter; the data string is the
 * only field that can change later.
 */
package com.cynenix.micms.ecgstore;

import java.util.Date;

/**
 * 异常心电片段：设备地址、用户标识、异常类型、逗号分隔的采样数据与发生时间
 */
public class AbNormalEcgPiece {
	private Long mId;
	private String mMac;
	private String mUser;
	private int mCode;
	private String mDataSrc;
	private Date mDate;

	public AbNormalEcgPiece(Long id, String mac, String user, int code, String dataSrc, Date date) {
		this.mId = id;
		this.mMac = mac;
		this.mUser = user;
		this.mCode = code;
		this.mDataSrc = dataSrc;
		this.mDate = date;
	}

	public String getMMac() {
		return mMac;
	}

	public String getMUser() {
		return mUser;
	}

	public int getMCode() {
		return mCode;
	}

	public String getMDataSrc() {
		return mDataSrc;
	}

	public void setMDataSrc(String dataSrc) {
		this.mDataSrc = dataSrc;
	}

	public Date getMDate() {
		return mDate;
	}
}
