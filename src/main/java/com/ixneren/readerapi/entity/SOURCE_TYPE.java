package com.ixneren.readerapi.entity;

import java.io.Serializable;

/**
 * Enum constants serialize by name, so renaming one breaks stored or passed data.
 */
public enum SOURCE_TYPE implements Serializable {
    ST_BOOKINTRODUCTION ,//书籍介绍
    ST_LOCALFILE,//本地文件路径
    ST_LOCALFILE_TXT,//本地文本文件路径
    ST_LOCALFILE_TXT_DIRECTORY,//本地文本文件目录
    ST_BOOKDIRECTORY,//书籍目录
    ST_SHELF//书架
    
}
