/*
 * Describes a scanned BLE device: its name, address, signal strength and the BluetoothDevice
 * itself. The class is Parcelable, so instances can travel in Intents and Bundles.
 */
package com.melrenia.zhbraceletsdk.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BleDeviceWrapper implements Parcelable{
	private String name;
	private String address;
	private int rssi;
	private BluetoothDevice device;

	public BleDeviceWrapper(BluetoothDevice device, int rssi) {
		super();
		// Name and address are copied once here and do not follow later changes on the device. A
		// null device throws NullPointerException.
		setDeviceName(device.getName());
		setDeviceAddress(device.getAddress());
		setDeviceRssi(rssi);
		setDevice(device);
	}

	/**
	 * Leaves the strings and device null and rssi 0 until setters run.
	 */
	public BleDeviceWrapper() {
		super();
	}


	/**
	 * Reads the fields in the exact order writeToParcel writes them. Changing the order in one
	 * method without the other corrupts the restored object.
	 */
	protected BleDeviceWrapper(Parcel in) {
		name=in.readString();
		address=in.readString();
		rssi=in.readInt();
		// BluetoothDevice's class loader is passed so the nested Parcelable can be rebuilt.
		device=in.readParcelable(BluetoothDevice.class.getClassLoader());

	}


	/**
	 * 获取设备名
	 * 
	 */
	public String getDeviceName() {
		return name;
	}


	/**
	 * 设置设备名
	 * 
	 */
	public void setDeviceName(String name) {
		this.name = name;
	}

	/**
	 * 获取设备地址;
	 * 
	 * @return 设备地址
	 */
	public String getDeviceAddress() {
		return address;
	}

	/**
	 * 设置设备地址;
	 * 
	 * @param address 设备地址
	 */
	public void setDeviceAddress(String address) {
		this.address = address;
	}

	/**
	 * 获取设备信号rssi;
	 * 
	 * @return 设备信号rssi
	 */
	public int getDeviceRssi() {
		return rssi;
	}

	/**
	 * 设置设备信号rssi;
	 * 
	 */
	public void setDeviceRssi(int rssi) {
		this.rssi = rssi;
	}

	/**
	 * 获取原始的BluetoothDevice对象
	 * 
	 * @return 返回当前BleDeviceWrapper所包含的原始BluetoothDevice对象
	 */
	public BluetoothDevice getDevice() {
		return device;
	}

	/**
	 * 设置原始的BluetoothDevice对象
	 * 
	 */
	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}


	/**
	 * Parcelable needs this static field to rebuild single objects and arrays.
	 */
	public static final Creator<BleDeviceWrapper> CREATOR = new Creator<BleDeviceWrapper>() {
		@Override
		public BleDeviceWrapper createFromParcel(Parcel source) {
			return new BleDeviceWrapper(source);
		}

		@Override
		public BleDeviceWrapper[] newArray(int size) {
			return new BleDeviceWrapper[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so the result is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.address);
		dest.writeInt(this.rssi);
		dest.writeParcelable(this.device,flags);
	}
}
