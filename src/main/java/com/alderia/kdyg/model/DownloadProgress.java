/*
 * Holds the total and downloaded byte counts of a download and turns them into a whole-number
 * percentage clamped to 0–100.
 */
package com.alderia.kdyg.model;

import java.io.Serializable;

/**
 * 下载进度
 * 
 */
public class DownloadProgress implements Serializable {

	private int fileSize;// 文件总字节数
	private int downSize;// 已经下载的字节数

	public DownloadProgress(int fileSize, int downSize) {
		this.fileSize = fileSize;
		this.downSize = downSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getDownSize() {
		return downSize;
	}

	public void setDownSize(int downSize) {
		this.downSize = downSize;
	}

	public int getPercent() {
		// The division is done in double, so 512 of 2048 gives 25 rather than 0. The cast
		// truncates, so 2047 of 2048 gives 99. With fileSize 0 and downSize 0 the result is NaN,
		// cast to 0. A positive downSize over 0 gives Infinity, cast to Integer.MAX_VALUE and
		// clamped to 100.
		int temp = (int) (((double) downSize / fileSize) * 100);
		if (temp > 100) {
			temp = 100;
		}
		if (temp < 0) {
			temp = 0;
		}
		return temp;
	}

}
