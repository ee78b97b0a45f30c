/*
 * Mutable holder of the settings DefaultWaveRenderer reads. Fields start at zero or null, so grid
 * size, rect, sample rate, speed and gain must be set before a renderer is built from the config.
 * The rect and sample array are handed out as the same objects, so changes the caller makes to
 * them appear in the renderer's next draw.
 */
package com.cynenix.micms.draw;

import android.graphics.Rect;

/**
 * 回放波形的参数：大格边长(像素)、绘制区域、采样率、走纸速度(mm/s)、增益(mm/mV)、起点与数据
 */
public class WaveConfig {
	private float mBigGridSize;
	private Rect waveRect;
	private int sampleRate;
	private float mSpeed;
	private float mGain;
	private float startXPos;
	private float startYPos;
	private short[] waveDataLists;
	private int sampleTime;

	public float getmBigGridSize() {
		return mBigGridSize;
	}

	public void setmBigGridSize(float mBigGridSize) {
		this.mBigGridSize = mBigGridSize;
	}

	public Rect getWaveRect() {
		return waveRect;
	}

	public void setWaveRect(Rect waveRect) {
		this.waveRect = waveRect;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public float getmSpeed() {
		return mSpeed;
	}

	public void setmSpeed(float mSpeed) {
		this.mSpeed = mSpeed;
	}

	public float getmGain() {
		return mGain;
	}

	public void setmGain(float mGain) {
		this.mGain = mGain;
	}

	public float getStartXPos() {
		return startXPos;
	}

	public void setStartXPos(float startXPos) {
		this.startXPos = startXPos;
	}

	public float getStartYPos() {
		return startYPos;
	}

	public void setStartYPos(float startYPos) {
		this.startYPos = startYPos;
	}

	public short[] getWaveDataLists() {
		return waveDataLists;
	}

	public void setWaveDataLists(short[] waveDataLists) {
		this.waveDataLists = waveDataLists;
	}

	/**
	 * 记录的总采样数
	 */
	public void setSampleTime(int sampleTime) {
		this.sampleTime = sampleTime;
	}
}
