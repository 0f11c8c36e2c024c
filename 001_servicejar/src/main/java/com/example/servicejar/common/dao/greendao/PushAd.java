/*
 * Plain entity for one row of PUSH_AD, filled by PushAdDao when reading and by AdListCallback from
 * the server's JSON; id is the row key and stays null until insertion assigns it.
 */
package com.example.servicejar.common.dao.greendao;

// THIS CODE IS WRITTEN IN THE FORM OF GREENDAO'S GENERATED CODE: entity PushAd.

/**
 * Entity mapped to table PUSH_AD.
 */
public class PushAd implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null for a new entity; PushAdDao.updateKeyAfterInsert sets it to the row id.
	 */
	private Long id;
	private String adId;
	private String name;
	/**
	 * The package the ad promotes; AdListCallback requires it in the JSON, while the other text
	 * fields become empty strings when absent.
	 */
	private String packageName;
	private String description;
	private String iconUrl;

	public PushAd() {
	}

	public PushAd(Long id, String adId, String name, String packageName, String description, String iconUrl) {
		this.id = id;
		this.adId = adId;
		this.name = name;
		this.packageName = packageName;
		this.description = description;
		this.iconUrl = iconUrl;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
