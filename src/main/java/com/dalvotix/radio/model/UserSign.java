/*
 * Pairs a sign with the time it was received; being Serializable, the pair can be written to a
 * file and read back as one object.
 */
package com.dalvotix.radio.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The login sign and when it was received, saved in the file "sign.data".
 */
public class UserSign implements Serializable {
	private static final long serialVersionUID = 1L;
	private Date loginTime;
	private String sign;

	public Date getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
