/*
 * Serializable pair of public int fields with no behavior.
 */
package com.ixneren.readerapi.entity;

import java.io.Serializable;

public class ShiDu implements Serializable {
	private static final long serialVersionUID = -2372276155392141768L;
	public int hasShiDu;
	public int num;
}
