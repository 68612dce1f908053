/*
 * Status codes for messages: 0 means success and 1 means error.
 */
package com.sysato.videoeditor.global;

public interface MessageID {
	public static final int MESSAGE_SUCCESS = 0;
	public static final int MESSAGE_ERROR = 1;
}
