/*
 * Plain holder for an update's version id, its introduction text and its url, set and read only
 * through the accessors.
 */
package com.alderia.updateapp;

/**
 * 版本信息；versionId 为版本号
 */
public class Version {

	private String versionId;
	private String versionIntroduction;
	private String url;

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getVersionIntroduction() {
		return versionIntroduction;
	}

	public void setVersionIntroduction(String versionIntroduction) {
		this.versionIntroduction = versionIntroduction;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
