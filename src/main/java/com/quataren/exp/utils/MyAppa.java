package com.quataren.exp.utils;

import android.app.Application;

import com.quataren.exp.activity.ImageGridActivity;
import com.quataren.exp.activity.MyCertificateActivity;
import com.quataren.exp.activity.TestPicActivity;

/**
 * Static Activity fields keep those screens reachable after they close, until the fields are set
 * again.
 */
public class MyAppa extends Application{
	
	private static MyAppa instance;
	public static ImageGridActivity igAct;
	public static TestPicActivity testPicAct;
	public static MyCertificateActivity myCertifivateAct;  //用于存放我的证件界面Activity上下文
      
    public static MyAppa getInstance(){
    	// Returns null, since nothing shown sets instance.
    	return instance;
    }
}
