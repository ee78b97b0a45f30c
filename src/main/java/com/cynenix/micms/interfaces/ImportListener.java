/*
 * Reports a file import's outcome with an error message, and its progress as current of total.
 */
package com.cynenix.micms.interfaces;

/**
 * 文件导入结果与进度
 */
public interface ImportListener {
	void result(boolean success, String errorMsg);

	void progress(int current, int total);
}
