/*
 * Plain holder of a channel's id, name, logo and memo, all text and all null until set, with no
 * logic of its own.
 */
package com.dalvotix.radio.model;

/**
 * A radio channel of the channel list.
 */
public class Channel {
	private String id;
	private String name;
	private String logo;
	private String memo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
