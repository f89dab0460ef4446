/*
 * Serializable holder for a user's profile data with plain getters and setters, plus getters that
 * rewrite stored strings for display: the name getters decode three HTML entities, and the sized
 * photo getters derive image URLs for each screen density.
 */
package com.dalvotix.radio.model;

import com.dalvotix.radio.utils.Tools;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * name must be set before getName or getNameMesage is called, since both call replace on it.
	 */
	private String name = null;
	private String photo;
	private int id;
	private long rq = 0;
	private int totalFans = 0;
	private int status = 0;
	private String Memo;
	private String BackgroundImage = "";
	private long totalFriend= 0;

	public User() {

	}

	public String getBackgroundImage() {
		String Background = BackgroundImage;
		if(BackgroundImage.length()>7){
			 Background = BackgroundImage.substring(0, BackgroundImage.length()-4);
			 String s= BackgroundImage.substring(BackgroundImage.length()-4, BackgroundImage.length());
			 Background = Background + s;
		}
		return Background;
	}

	public void setBackgroundImage(String backgroundImage) {
		BackgroundImage = backgroundImage;
	}

	public String getMemo() {
		// Removes every occurrence of the text null anywhere in the memo, not only a whole null
		// value: nullabc becomes abc.
		return Memo.replace("null", "");
	}

	public void setMemo(String memo) {
		Memo = memo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		// Decodes the stored name in place, mapping &quot; to a dot, so later reads see the
		// decoded value.
		name = name.replace("&lt;", "<");
		name = name.replace("&gt;", ">");
		name = name.replace("&quot;", ".");
		return Tools.replace(name);
	}
	/**
	 * Same decoding as getName, and it also writes the decoded text back into name.
	 */
	public String getNameMesage() {
		name  = name.replace("&lt;", "<");
		name = name.replace("&gt;", ">");
		name = name.replace("&quot;", ".");
		return (Tools.replace(name));
	}
	
	public void setName(String name) {
		this.name = name;
	}

 
	public String getPhoto() {
		return this.photo;
	}

	

	public String getFriendPhoto() {
		if (this.photo.indexOf("static.songwave.example") > 0) {
				return photo.replace("nan.jpg", "nan.jpg").replace("nv.jpg", "nv.jpg");
			} else {
				return photo.replace("_180_180", "_180_180");
			}
	}

	/**
	 * A size suffix is added only when the static host appears in the photo URL after position 0:
	 * .../nan.jpg becomes .../nan_72.jpg and .../nv.jpg becomes .../nv_72.jpg. The mdpi and ldpi
	 * getters below follow the same rule with 48 and 36.
	 */
	public String getHdpiPhoto() {
		if (this.photo.indexOf("static.songwave.example") > 0) {
				return photo.replace("nan.jpg", "nan_72.jpg").replace("nv.jpg", "nv_72.jpg");
			} else {
				return photo.replace("_180_180", "_180_180");
			}
	}

	public String getMdpiPhoto() {
		if (this.photo.indexOf("static.songwave.example") > 0) {
				return photo.replace("nan.jpg", "nan_48.jpg").replace("nv.jpg", "nv_48.jpg");
			} else {
				return photo.replace("_180_180", "_180_180");
			}

	}

	public String getLdpiPhoto() {
		if (this.photo.indexOf("static.songwave.example") > 0) {
				return photo.replace("nan.jpg", "nan_36.jpg").replace("nv.jpg", "nv_36.jpg");
			} else {
				return photo
						.replace("_180_180", "_180_180");
			}

	}
	
	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public long getRq() {
		return rq;
	}

	public void setRq(long rq) {
		this.rq = rq;
	}

	public int getTotalFans() {
		return totalFans;
	}

	public void setTotalFans(int totalFans) {
		this.totalFans = totalFans;
	}

	public long getTotalFriend() {
		return totalFriend;
	}

	public void setTotalFriend(long totalFriend) {
		this.totalFriend = totalFriend;
	}
 

}
