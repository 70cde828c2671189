/*
 * Constant payment settings held as strings: the partner and seller ids, the payment service's
 * public key, a private key in PKCS8 form, and the file name of the payment plugin APK.
 */
package com.ixneren.reader.ui.alipay;

public class PartnerConfig {
	// 合作者身份ID
	public static final String PARTNER = "YOUR_PARTNER_ID";
	// 卖家支付宝帐号
	public static final String SELLER = "YOUR_PARTNER_ID";
	
	//支付宝公钥
	public static final String RSA_ALIPAY_PUBLIC= "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCLpqPxGhwlv163Eu1Bc2ICMlLfpLMDwhZyk1uZ cAT8xQ/nENda+sgp4gs5bbanI/DyS3jlN/4hWx376sXFiOuSqp1ywV9d+LzvGPIa9HRtpo+QZUFa gF1ju3cQ+uo+ZIJtlSjTpbkIKvApHv5w8D5wnW5miOr6mPxH8B+8xbUIAwIDAQAB"; 
	//私钥，PKCS8格式的
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	
	// 支付宝安全支付服务apk的名称
       public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin223_0309.apk";
}
