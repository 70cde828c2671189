/*
 * A text input whose content may contain emotion tokens matched by the emotion pattern; addEmotion
 * inserts a token carrying an image span at the cursor. Every text change reports a length to an
 * optional listener, and in that length each emotion token counts as one character however long
 * its text is. The two-builder getTextLength also splits the text into an HTML form, with known
 * emotions turned into img tags, and a share form that keeps the token text. Each view's own
 * DraftEditManager resolves token text to elements and caches them.
 */
package com.ixneren.reader.emotion.widget;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixneren.reader.ui.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentEditView extends EditText{

	private boolean isUserChanged = true;	//屏蔽文本处理的回调
    onContentLengthChanged contentLengthListener;
    
    private DraftEditManager manager;
    private Pattern spannablePattern = Pattern.compile(ExpressionResouceUtil.Instance().strEmotionRegexPatten.pattern() + "|" + DraftEditManager.strAtRegexPattern.pattern());
    public CommentEditView(Context context,AttributeSet attrs,int defStyle)
    {
        super(context,attrs,defStyle);
        initView();
    }
    public CommentEditView(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        initView();
    }
    public CommentEditView(Context context)
    {
        super(context);
        initView();
    }
    
    public void setOnTextContentLengthChanedListener(onContentLengthChanged listener){
        contentLengthListener = listener;
    }
    /**
     * Every constructor calls this, so each instance gets its own manager and watcher however it
     * was created.
     */
    private void initView()
    {
    	manager = new DraftEditManager();
        addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Only this callback does any work. It recounts the whole text after each edit and
				// passes the count to the listener if one is set.
				if(contentLengthListener != null){
                    contentLengthListener.doContentLengthChanged(getTextLength());       
                }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				return;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				return;
			}
		});
        requestFocus();      
    }
    
    /**
     * Rebuilds the text from its current string. Text between matches is copied back, and only
     * matches that are emotion tokens the manager can resolve are re-added, in span form.
     */
    private void reloadContent()
    {
        isUserChanged=false;
        String content = "";
        // The content is read into a local before setText("") below, which wipes the source being
        // parsed.
        if(!StringUtil.isNullOrEmpty(content=getText().toString()))
        {
        	clearComposingText();
            Matcher m = spannablePattern.matcher(content);
            setText("");
            Editable edit = getText();  
            String strElement;
            int startIndex = 0;
            while(m.find())
            {    
            	append(content.substring(startIndex, m.start()));
            	strElement = content.substring(m.start(), m.end()); 
            	EmotionAttachmentElement element = null;
            	if(strElement.matches(ExpressionResouceUtil.Instance().strEmotionRegexPatten.pattern()) && (element = (EmotionAttachmentElement)manager.getElementBySpanStringName(getContext() , strElement)) != null)
            		edit.append(element.getSpannableString(getContext()));
                startIndex = m.end();     
            }   
            // Copies the tail after the last match. When the last match ends the text, startIndex
            // equals the length and nothing is added.
            if(startIndex>=0 && startIndex < content.length())
            {
            	edit.append(content.substring(startIndex));  
            }   
            isUserChanged=true;  
        }
    }  
    
    /**
     * Inserts at the cursor only when it lies inside the text. A cursor at the end (index equal to
     * the length) or no selection (-1) falls through to append, which puts the token at the end.
     */
    public void addEmotion(EmotionAttachmentElement attchment)
    {
        Editable edit = getText();  
        int index = getSelectionStart (); //取得当前光标位置             
        SpannableString spannableString = attchment.getSpannableString(getContext());
        if(index>=0 && index < getText().length())
        {
            edit.insert(index,spannableString);
        }
        else
        {
        	edit.append(spannableString);
        }
    }

    /**
     * A null first builder selects the count-only branch. A non-null first builder means the
     * second builder is written to as well.
     */
    public int getTextLength(StringBuilder htmlFormatContentSB, StringBuilder shareFormatContentSb){
    	String strContent = getText().toString();
    	Matcher m;
    	int startId = 0,endId,length=0;
    	m = ExpressionResouceUtil.Instance().strEmotionRegexPatten.matcher(strContent);
    	endId = strContent.length();
    	String spanString;
    	EmotionAttachmentElement e;
    	if(htmlFormatContentSB != null){
    		while(m.find())
            {   
            	endId = m.start();
                // Adds the plain run before the token plus one for the token itself. For a token
                // spanning 2 to 5 in a 6-character text, this adds 2-0+1 = 3, and the tail adds
                // 6-5 = 1, for a total of 4.
                length+=endId - startId+1;
                htmlFormatContentSB.append(strContent.substring(startId, endId));
                shareFormatContentSb.append(strContent.substring(startId, endId));
                spanString = strContent.substring(m.start(), m.end()); 
            	e = (EmotionAttachmentElement)manager.getElementBySpanStringName(getContext() , spanString);
            	// A token the manager cannot resolve is still counted but is written to neither
            	// builder.
            	if(null != e){
            		shareFormatContentSb.append(e.getSpanString());
            		String fullPath = null;
            		fullPath = ExpressionResouceUtil.Instance().getImageFileNameById(e.getId());
            		if(fullPath != null){
            			// Keeps the path from its last slash on, so a path ending in "/x.png"
            			// yields "/x.png". That piece is appended to the fixed image URL prefix
            			// with a fixed 16 by 16 size.
            			fullPath = fullPath.substring(fullPath.lastIndexOf("/"));
						htmlFormatContentSB.append("<img src=\"http://images.example/biaoqing" + fullPath);
            		
            			htmlFormatContentSB.append("\" width=\"16\" height=\"16\"/>");
            		}
            	}
            	  
                startId = m.end();     
            }
    		 // Flushes the text after the last token to both builders and adds its length.
    		 endId = strContent.length();
    		 htmlFormatContentSB.append(strContent.substring(startId, endId));
    		 shareFormatContentSb.append(strContent.substring(startId, endId));
    		 length += endId - startId;
    	}else{
    		while(m.find())
            {   
                length+=(m.start() - startId+1);
                startId = m.end();     
            } 
    		length += (strContent.length()-startId);
    	}
    	
    	
    	return length;
    }
    
    /**
     * Gives the same count as the count-only branch above: each emotion token counts as one, and
     * all other text counts per character.
     */
    public int getTextLength(){
    	String strContent = getText().toString();
    	Matcher m = ExpressionResouceUtil.Instance().strEmotionRegexPatten.matcher(strContent);
    	int startId = 0,length=0;
    	int endId;
    	endId = strContent.length();
    	while(m.find())
    	{   
    		length+=(m.start() - startId+1);
    		startId = m.end();     
    	}   
    
    	length+=(endId - startId);
	return length;
    }
    
    /**
     * Receives the recomputed length after every text change.
     */
    public interface onContentLengthChanged{
        public void doContentLengthChanged(int length);
    }

}
