/*
 * Runs the app's process start-up: it takes the last dotted segment of the package name as a
 * channel name, then sets up the crash handler, meta info, StartupConfig and the DC sender in that
 * order. On a new install it reports a first-open event with a mapped platform name, and finally
 * starts the GSP SDK. The SDK is started with an IGspAppInfo whose class is named in a string
 * resource, cached in a static field after the first lookup.
 */
package com.misarel.arda;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.misarel.android.ApplicationHelper;
import com.misarel.android.utils.StringUtil;
import com.misarel.arda.dc.CanonDcSender;
import com.misarel.canon.core.R;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspMetaInfo;

public class MainApplication extends Application {		
	/**
	 * The fully qualified class name serves as the log tag.
	 */
	static final String LOG_TAG = MainApplication.class.getName();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
    	// first, get application's package meta info
    	String packageString = getApplicationContext().getPackageName();
    	String lastPartStr = packageString;
    	
    	 // Keeps only the text after the last dot, so "com.misarel.arda.wdj" gives "wdj"; a name
    	 // with no dot, or one ending in a dot, is kept whole.
    	 int dotIndex = lastPartStr.lastIndexOf('.');
         if (dotIndex > -1 && dotIndex < lastPartStr.length() - 1) {
        	 lastPartStr = lastPartStr.substring(dotIndex + 1);
         }
         
    	// must set default exception handler before any operation,
    	// which might throw exception, otherwise crash handler will not work.
    	ApplicationHelper.initJavaCrashHandler(this);
    	// init MetaInfo
    	GspMetaInfo.init(this);
    	Log.i(LOG_TAG, "MetaInfo init...");
    	
    	// StartupConfig must be loaded before CanonDcSender.init, which reads its DC URL and
    	// unique key.
    	StartupConfig.init(this);
    	Log.i(LOG_TAG, "StartupConfig init...");
    	
    	CanonDcSender.init(StartupConfig.getDcUrl(), StartupConfig.getDcUniqueKey());
    	Log.i(LOG_TAG, "DcSender init...");

    	if (GspMetaInfo.isNewInstalled()) {
        	
        	// Known channel names map to platform names, for example "qihoo360" becomes "360"; any
        	// other name is sent unchanged.
        	String platformParaStr = lastPartStr;
        	if(lastPartStr.equals("nd91")){
        		platformParaStr = "91";
            }else if(lastPartStr.equals("qihoo360")){
            	platformParaStr = "360";
            }	
            else if(lastPartStr.equals("am")){
            	platformParaStr = "jinli";
            }
            else if(lastPartStr.equals("muwan")){
            	platformParaStr = "muzhiwan";
            }
            else if (lastPartStr.equals("baiduDK")){
            	platformParaStr = "duoku";
            }
            else if(lastPartStr.equals("wdj")){
            	platformParaStr = "wandoujia";
            }
            else if(lastPartStr.equals("gamecenter")){
            	platformParaStr = "oppo";
            }
    		
    		CanonDcSender.sendInstallInfo("first_open", null, platformParaStr);
    		
    		// The "he" channel also reports official channel info on top of the install event.
    		if (lastPartStr.equals("he")) {
    			CanonDcSender.sendOfficialChannelInfo("he", "he201403271557396214");
    		}
    	}

    	initGSPSDK();
    	
    	super.onCreate();
    }
    
    /**
     * Returns the cached instance if there is one; otherwise it instantiates the class named by
     * R.string.GspAppInfo through its no-argument constructor. An empty name, or any failure to
     * load or cast the class (which is logged), falls back to GspAppInfo.
     */
    private IGspAppInfo getGspAppInfo() {
    	if (gspAppInfo != null) {
    		return gspAppInfo;
    	}
    	
		String gspAppInfoName = getResources().getString(R.string.GspAppInfo);
		if (!StringUtil.isEmpty(gspAppInfoName)) {
			try {
				gspAppInfo = (IGspAppInfo) Class.forName(gspAppInfoName).newInstance();
			}
			catch (Exception ex) {
				Log.e(LOG_TAG, "Unable to init " + gspAppInfoName, ex);
			}
		}
    	if (gspAppInfo == null) {
    		gspAppInfo = new GspAppInfo();
    	}
    	
    	return gspAppInfo;
    }
    
    private void initGSPSDK(){
    	// The SDK's DC URL comes from IGspAppInfo, not from StartupConfig.
    	GspEnvironment.getInstance().init(this, getGspAppInfo().getDcUrl(), new GspModuleCallback(this));
    }
    
    /**
     * Static, so the instance chosen on the first call is reused for the life of the process.
     */
    private static IGspAppInfo gspAppInfo;
}
