package com.android.mltcode.blecorelib.manager;

import com.android.mltcode.blecorelib.decoder.Decoder;

/**
 * Description: 初始化配置类
 */

public interface BleCommandSetup {

	/**
	 * 指令初始化配置
	 */
	void initCommands();

	/**
	 * 第一个解码器初始化
	 */
	void  setDecoder(Decoder decoder);

	/**
	 * 第二个解码器初始化
	 */
	void setDecoder2(Decoder decoder);

	/**
	 * 系统时间设置
	 */
	void setSystemTime();
}
