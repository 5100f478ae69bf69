/*
 * Holds a package's tracking records as a list of LogisticsData, null until set.
 */
package com.alderia.kdyg.model;

import java.util.List;

/**
 * 物流信息
 */
public class Logistics {

	private List<LogisticsData> logisticsDatas;

	public List<LogisticsData> getLogisticsDatas() {
		return logisticsDatas;
	}

	public void setLogisticsDatas(List<LogisticsData> logisticsDatas) {
		this.logisticsDatas = logisticsDatas;
	}
}
