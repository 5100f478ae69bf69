/*
 * Serializable holder of one public int id, set directly or through the constructor.
 */
package com.alderia.kdyg.model;

import java.io.Serializable;

public class LunBo implements Serializable {

	public int id;
	public LunBo() {
	}
	public LunBo(int id) {
		this.id = id;
	}
}
