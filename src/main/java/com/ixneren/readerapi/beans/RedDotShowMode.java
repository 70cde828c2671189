/*
 * Red-dot modes; codes 0, 1, 2 match SlideFrameModuleItem's isred values.
 */
package com.ixneren.readerapi.beans;

public enum RedDotShowMode {
    Mode_No(0),	Mode_Once(1), Mode_Repeat(2);
	private final int val;
	RedDotShowMode(int val) { this.val = val; }
}
