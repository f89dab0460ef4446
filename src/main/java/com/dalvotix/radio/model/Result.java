/*
 * Holds the code and message text of an answer, both null until set, with no checks of its own.
 */
package com.dalvotix.radio.model;

/**
 * Code and message of a login or register answer.
 */
public class Result {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
