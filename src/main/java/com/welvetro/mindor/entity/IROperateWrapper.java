/*
 * Response envelope whose data is a single string alongside code and message.
 */
package com.welvetro.mindor.entity;

public class IROperateWrapper {
	public Integer code;
	public String message;
	public String data;
}
