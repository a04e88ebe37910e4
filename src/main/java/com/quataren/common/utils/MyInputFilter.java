/*
 * Limits text by weight against maxLen: a char below 128 counts 1 and any other counts 2. The
 * filter weighs the existing text first, then the incoming source, and returns what to insert.
 * BCCovert.qj2bj is applied to the result only when needCovert is set.
 */
package com.quataren.common.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

public class MyInputFilter implements InputFilter {  
    private int maxLen;
    Context content;
    private Boolean hasChinese;
    boolean needCovert;

    public MyInputFilter(int len, Context context,Boolean b,boolean needCovert)  
    {  
        maxLen = len;
        content=context;
        hasChinese=b;
        this.needCovert=false;
    }
    public MyInputFilter(int len,Context context,Boolean b)
    {
    	maxLen = len;
        content=context;
        hasChinese=b;
    }
    public MyInputFilter(int len,Context context)  
    {  
       this(len,context,true);
    }  
      
    public CharSequence filter(CharSequence source,int start,int end,Spanned dest,int dstart,int dend){  
        // Counting stops once len passes maxLen, leaving i or j one past the char that crossed it.
        // All of dest is weighed, including any range being replaced.
        int i=0,len=0;   
        	
        	// 非ASCII字符按两个长度计算
        	while(len<=maxLen&&i<dest.length())  
        	{  
        		 char c=dest.charAt(i++); 
        		 if(c<128) 
        			 len++;  
        		 else  
        			 len+=2;  
        		    
        	}  
        	CharSequence charSequence = "";
        	if(len>maxLen) {
        		CharSequence cs = dest.subSequence(0, i-1);
				if (needCovert) {
					charSequence = BCCovert.qj2bj(cs);
				} else {
					charSequence = cs;
				}
        		return charSequence;
        	}

            int j=0;
            while(len<=maxLen&&j<source.length())  
            {  
                char c=source.charAt(j++);
                if(c<128)
                    len++;  
                else   
                    len+=2;  
            }

            if(len>maxLen)  
            {   
                if(dest.length()!=0) {

					if (hasChinese) {
					}
					// When text is already present, an insertion that would pass the limit is
					// rejected whole.
					return source.subSequence(0,0);
                }else {
					// In an empty field, the char that crossed the limit is dropped: with maxLen
					// 4, "ab中c" weighs 1, 2, 4, 5, so j becomes 3 and "ab中" is kept.
					j -= 1;
				}
            }
             
            if (needCovert) {
				charSequence = BCCovert.qj2bj(source.subSequence(0,j));
			} else {
				charSequence = source.subSequence(0,j);
			}

			return charSequence;
    }  
}
