/*
 * Named, identified group that holds two chapter lists side by side: Chapter entries and TOCTree
 * nodes. getData chooses between the two lists by a flag. Each setter replaces the contents of the
 * volume's own list rather than the list reference.
 */
package com.ixneren.readerapi.entity;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.bookmodel.TOCTree;

public class Volume {
    private String name;
    private String id;
    private List<Chapter> mChapterList = new ArrayList<Chapter>();
    private List<TOCTree> mTreeList = new ArrayList<TOCTree>();
    
    public Volume(){
        
    }
    
    public void setId(String id){
        this.id = id;
    }
    
    public String getId(){
        return id;
    }
    
    public void setName(String name){
        this.name = name;
    }
    
    public String getName(){
        return name;
    }
    
    public void setChapterList(List<Chapter> chapterList){
        // Clears the volume's list first and then copies the given items in, so later changes to
        // the argument do not show here. A null argument throws NullPointerException after the
        // list has already been cleared.
        this.mChapterList.clear();
        this.mChapterList.addAll(chapterList);
    }
    
    public void setTreeChapterList(List<TOCTree> chapterList){
        this.mTreeList.clear();
        this.mTreeList.addAll(chapterList);
    }
    
    public List<Chapter> getChapterList(){
        // Returns the internal list itself, so edits made by a caller change the volume.
        return mChapterList;
    }
    
    public List<? extends Object> getData(boolean isTOCTree){
        // true selects the TOCTree list and false the Chapter list.
        return isTOCTree ? mTreeList : mChapterList;
    }
    
    public List<TOCTree> getTreeChapterList(){
        return mTreeList;
    }
}
