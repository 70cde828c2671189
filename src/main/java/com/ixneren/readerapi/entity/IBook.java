/*
 * Implemented by LocalBook and ShelfBook, each returning its lastReadTime field.
 */
package com.ixneren.readerapi.entity;

public interface IBook {
    public long getLastReadTime();
}
