/*
 * Serializable pair of a name and a provincial id. Both fields are package-private and have plain
 * getters and setters.
 */
package com.alderia.kdyg.model;

import java.io.Serializable;

public class Province implements Serializable {

	String name;
	String provincialId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvincialId() {
		return provincialId;
	}

	public void setProvincialId(String provincialId) {
		this.provincialId = provincialId;
	}

}
