package com.umeng.socialize.bean;

/** Plain stand-in for UMeng share's entity, written from this app's calls; it carries nothing. */
public class SocializeEntity {
}
