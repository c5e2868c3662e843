/*
 * Authentication exception whose message is either a given result code or the message of the
 * wrapped exception.
 */
package com.alnerex.cas.Exception;

import org.jasig.cas.authentication.handler.AuthenticationException;

/**
 * 自定义异常
 */
public class CustomMsgException extends AuthenticationException {

	public CustomMsgException(final String resultCode) {
		super(resultCode);
	}

	public CustomMsgException(final Exception e) {
		super(e.getMessage());
	}

}
