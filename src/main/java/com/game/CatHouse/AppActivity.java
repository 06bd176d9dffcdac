/*
 * Main cocos2d-x activity. onCreate initializes the billing library, calls a native hook and
 * starts the push helper, while onResume and onPause forward to PushMsgHelper to drive its
 * heartbeat. Static methods wrap exit, purchase and sound queries using the stored activity, and
 * purchase results go back through native callbacks.
 */
package com.game.CatHouse;

import android.os.Bundle;

import cn.cmgame.billing.api.GameInterface;

import com.alratia.ccpushmsg.PushMsgHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	static AppActivity sActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A billing initialization failure is printed and startup continues.
        try {
            GameInterface.initializeApp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        testJNI();
    	sActivity = this;
        // Must run before onResume, which relies on the activity stored here.
        PushMsgHelper.init(this);
    }
    public native void testJNI();
    
    @Override
    protected void onResume(){
		super.onResume();
		PushMsgHelper.onResume();
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	PushMsgHelper.onPause();
    }
  
    public static void tryExit(){
    	// Without an activity the app exits at once; otherwise the exit dialog decides, and
    	// cancelling does nothing.
    	if(sActivity == null)
    		GameInterface.exitApp();
    	else
    		GameInterface.exit(sActivity, new GameInterface.GameExitCallback() {
				
				public void onConfirmExit() {
					GameInterface.exitApp();
				}
				
				public void onCancelExit() {
				}
			});  
    }
    
    public static void tryDoBilling(String index){
    	GameInterface.doBilling(sActivity, true, true, index, null, new GameInterface.IPayCallback() {
			
			public void onResult(int resultCode, String billingIndex, Object obj) {  
				// Code 1 reports success and code 2 reports failure to native code; other codes
				// are ignored.
				switch (resultCode) {  
				  case 1:  
					billingResultSuccess(billingIndex);
				   break;  
				  case 2:  
					billingResultFailed(billingIndex);
				   break;
				  default:  
				   break;  
				  }  
			}
		});
    }
    
    public static boolean isUseSound(){
    	return GameInterface.isMusicEnabled();
    }
    
    public static native void billingResultSuccess(String billingIndex);
    public static native void billingResultFailed(String billingIndex);
}
