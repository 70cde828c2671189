package com.igexin.sdk;

/** Plain stand-in for GeTui push's tag, written from this app's calls. */
public class Tag {
	/**
	 * The name is dropped here, while GeTui's Tag keeps it.
	 */
	public void setName(String name) {
	}
}
