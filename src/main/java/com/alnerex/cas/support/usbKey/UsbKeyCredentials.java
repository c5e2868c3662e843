/*
 * Username-password credentials with six more string fields for the USB-key login. Each field
 * starts null and is stored exactly as set. Only u_encKey has a setter and no getter.
 */
package com.alnerex.cas.support.usbKey;

import org.jasig.cas.authentication.principal.UsernamePasswordCredentials;

public class UsbKeyCredentials extends UsernamePasswordCredentials {

	/**
	 * These u_ fields are separate from the inherited username and password, so a form must fill
	 * each pair through its own parameter names.
	 */
	private String u_username;

	private String u_password;

	private String u_key;

	private String rnd;

	private String return_EncData;

	private String u_encKey;

	public String getU_username() {
		return u_username;
	}

	public void setU_username(String u_username) {
		this.u_username = u_username;
	}

	public String getU_password() {
		return u_password;
	}

	public void setU_password(String u_password) {
		this.u_password = u_password;
	}

	public String getU_key() {
		return u_key;
	}

	public void setU_key(String u_key) {
		this.u_key = u_key;
	}

	public String getRnd() {
		return rnd;
	}

	public void setRnd(String rnd) {
		this.rnd = rnd;
	}

	public String getReturn_EncData() {
		return return_EncData;
	}

	public void setReturn_EncData(String return_EncData) {
		this.return_EncData = return_EncData;
	}

	public void setU_encKey(String u_encKey) {
		this.u_encKey = u_encKey;
	}
}
