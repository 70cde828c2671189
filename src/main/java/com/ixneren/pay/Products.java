/*
 * Builds a fixed catalogue of purchasable items once, on first request, and returns that same
 * shared list to every caller of retrieveProductInfo. Each entry pairs two code strings with a
 * display text and a money amount held as a string.
 */
package com.ixneren.pay;

import java.util.ArrayList;

public class Products {
	
	/**
	 * Plain mutable record with public fields and no accessors; every value, money included, is a
	 * String, so a caller must parse money before doing arithmetic with it.
	 */
	public static class ProductDetail {
		public String vacCode;
		public String customCode;
		public String money;
		public String props;
	}
	
	/**
	 * Static cache filled lazily by retrieveProductInfo and never cleared in this class, so its
	 * entries live as long as the class is loaded.
	 */
	static ArrayList<ProductDetail> mproductlist = new ArrayList<ProductDetail>();

	/**
	 * Returns the live list, not a copy, so a caller that adds or removes items changes what every
	 * later caller sees.
	 */
	public static ArrayList<ProductDetail> retrieveProductInfo() {

		// A non-empty list means an earlier call already filled it, which keeps the entries from
		// being appended a second time. On the first call the ten entries below are added in the
		// order written.
		if (mproductlist.size() > 0) {
			return mproductlist;
		}
		
		ProductDetail p1 = new ProductDetail();
		p1.vacCode = "131206018051";
		p1.customCode = "909949449120131126160126613900001";
		p1.props = "100铜币";
		p1.money = "1";

		mproductlist.add(p1);

		ProductDetail p2 = new ProductDetail();
		p2.vacCode = "131206018052";
		p2.customCode = "909949449120131126160126613900002";
		p2.props = "200铜币";
		p2.money = "2";

		mproductlist.add(p2);

		ProductDetail p3 = new ProductDetail();
		p3.vacCode = "131206018054";
		p3.customCode = "909949449120131126160126613900004";
		p3.props = "400铜币";
		p3.money = "4";

		mproductlist.add(p3);

		ProductDetail p4 = new ProductDetail();
		p4.vacCode = "131206018055";
		p4.customCode = "909949449120131126160126613900005";
		p4.props = "500铜币";
		p4.money = "5";

		mproductlist.add(p4);

		ProductDetail p6 = new ProductDetail();
		p6.vacCode = "131206018057";
		p6.customCode = "909949449120131126160126613900007";
		p6.props = "800铜币";
		p6.money = "8";

		mproductlist.add(p6);

		ProductDetail p7 = new ProductDetail();
		p7.vacCode = "131206018058";
		p7.customCode = "909949449120131126160126613900008";
		p7.props = "1000铜币";
		p7.money = "10";

		mproductlist.add(p7);

		ProductDetail p8 = new ProductDetail();
		p8.vacCode = "131206018059";
		p8.customCode = "909949449120131126160126613900009";
		p8.props = "1500铜币";
		p8.money = "15";

		mproductlist.add(p8);
		
		ProductDetail p9 = new ProductDetail();
		p9.vacCode = "131206018060";
		p9.customCode = "909949449120131126160126613900010";
		p9.props = "2000铜币";
		p9.money = "20";

		mproductlist.add(p9);

		ProductDetail p10 = new ProductDetail();
		p10.vacCode = "131206018061";
		p10.customCode = "909949449120131126160126613900011";
		p10.props = "2500铜币";
		p10.money = "25";

		mproductlist.add(p10);

		ProductDetail p11 = new ProductDetail();
		p11.vacCode = "131206018062";
		p11.customCode = "909949449120131126160126613900012";
		p11.props = "3000铜币";
		p11.money = "30";

		mproductlist.add(p11);

		return mproductlist;
	}

}
