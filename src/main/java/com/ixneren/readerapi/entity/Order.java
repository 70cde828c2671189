package com.ixneren.readerapi.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单实体
 */
public class Order  implements Serializable,Cloneable{
	private static final long serialVersionUID = -9159808873513702239L;
	public String bookId;//书籍id
	public String bookName;//全本、章节购买书名
	public int beginChapterId;//购买的起始章节
	public int endChapterId;//购买的结束章节
	public int amount;//起终章Id间的章节数
	public String packageName;//包名称，做认证
	public String version;//应用版本，作统计
	public String channelId;//应用渠道号
	public String deviceId;//设备标识符
	public int payMode;//支付方式ID
	public String phoneNumber;//手机号
	public String type;//手机品牌
	public String cardNo;//充值卡卡号
	public String cardPwd;//充值卡密码
	public String cardType;//充值卡类型
	public String subCnid;//用作订购充值卡、点卡的套餐ID
	public int yue;//账号余额
	public int needPayPrice;//需要支付的价格
	public int result;//订单的状态
	public String uid;//用户id
	public List<Chapter> needPayChapters=null;
	@Override
	public Order clone(){
		Order o = null;
		try
	    {
	      o = (Order) super.clone();   	  
	    }
	    catch (CloneNotSupportedException e)
	    {
	      e.printStackTrace();
	    }
	    return o;
	}
}
