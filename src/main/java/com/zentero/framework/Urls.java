/*
 * Holds the server base address as one shared constant.
 */
package com.zentero.framework;

public class Urls {
	public static final String BASE_URL = "http://beta.360pay.cn";
}
