/*
 * Holds one song's fields, all text except the int id; Playlist matches songs by id and type, and
 * DownloadService receives a Song as a Serializable intent extra.
 */
package com.dalvotix.radio.model;

import java.io.Serializable;

/**
 * A song of a channel or of the music box. fileName is the stream URL the player opens; type is
 * "yc" or "fc".
 */
public class Song implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 0 until setId runs; an int, so Playlist compares it with ==.
	 */
	private int id;
	private String name;
	private String addres;
	private String fileName;
	private String type;
	private String userId;
	private String userName;
	private String userPhoto;
	private String size;

	public int getId() {
		return id;
	}

	/** Takes the numeric text of the XML attribute. */
	public void setId(String id) {
		// Integer.parseInt throws NumberFormatException for null, empty or non-numeric text such
		// as "12a", and id then keeps its old value.
		this.id = Integer.parseInt(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddres() {
		return addres;
	}

	public void setAddres(String addres) {
		this.addres = addres;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
