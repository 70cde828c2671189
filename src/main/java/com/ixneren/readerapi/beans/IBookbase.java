/*
 * A shelf item that also reports a BookType: Type_IxneRen, EPUB or TXT.
 */
package com.ixneren.readerapi.beans;

public interface IBookbase extends IShelfItem {
	public enum BookType{
		Type_IxneRen(0),
		Type_Epub(1),
		Type_Txt(2);
		private int mType;
		private BookType(int type){
			mType = type;
		}
	};
	BookType getBookType();
	
	
}
