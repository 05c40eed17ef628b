/*
 * Game entry activity: onCreate keeps the screen on, runs ApkExtractorTask and starts the game
 * when it reports success, creates a MainActivityController chosen by a string resource, and
 * records notification clicks. The controller then receives the activity's lifecycle and result
 * events. The newest instance is kept in the static mainActivity so static helpers such as
 * tryToCloseActivity can reach it; those helpers need onCreate to have finished.
 */
package com.misarel.arda;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.misarel.android.ApplicationHelper;
import com.misarel.android.BaseActivity;
import com.misarel.android.utils.HttpUtil;
import com.misarel.android.utils.StringUtil;
import com.misarel.arda.dc.CanonDcSender;
import com.misarel.arda.sdk.MainActivityController;
import com.misarel.canon.core.R;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.GspDcAgent;

import java.util.List;

//定义MainActivity为主类
public class MainActivity extends BaseActivity {
	
	static final String	LOG_TAG	= MainActivity.class.getName();
	private MainActivityController controller;
	private static AlertDialog mAlertDialog;
	public static MainActivity mainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    if (StartupConfig.isCIServiceEnabled()) {
			ApplicationHelper.startCiService(this, StartupConfig.getCIServiceUrl());
		}
	    
	    View extractLayout = View.inflate(this, R.layout.extractor, null);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    // Last segment of the package name, e.g. "com.misarel.arda" gives "arda"; with no dot, or
	    // with a trailing dot, the whole name is used.
	    final String lastPartStr;
	    {
	        String pkgName = getApplicationContext().getPackageName();
	        int lastDot = pkgName.lastIndexOf('.');
	        lastPartStr = (lastDot > -1 && lastDot < (pkgName.length() - 1))
	            ? pkgName.substring(lastDot + 1)
	            : pkgName;
	    }
	    if(lastPartStr.equals("baiduDK")) {
	        // the extractor layout is not shown for this package
	    } else {
        	setContentView(extractLayout);
	    }

		try {
			//启动解压数据相关的操作
			CanonDcSender.sendLoadTransferInfo("5");
			ApkExtractorTask task = new ApkExtractorTask(this, new ApkExtractorTask.ApkExtractorProcessCallback() {
				@Override
				public void finish(String info) {
					// Any result other than "Success" is treated as error text and shown in a
					// plain dialog, and the game is not started.
					if (info.equals("Success")) {
						MainActivity.this.startGame();
						// Must agree with the check above: the layout is hidden only when it was
						// set as the content view.
						if (!lastPartStr.equals("baiduDK")) {
							extractLayout.setVisibility(View.INVISIBLE);
						}
					} else {
						// "Not enough space" or the error that stopped the copy.
						new AlertDialog.Builder(MainActivity.this).setMessage(info).setPositiveButton(android.R.string.ok, null).show();
					} 
				}

                @Override
                public void process(String fileName, int bytesWritten, int bytesTotal) {
                }

			});
			// Extraction runs asynchronously, so onCreate goes on to proxy and controller setup
			// before the callback fires; an exception while creating or starting the task is
			// caught and ignored.
			task.execute();
		} catch (Exception e) {
		}

		HttpUtil.initProxyInfo();

		String controllerClassName = this.getResources().getString(R.string.MainActivityController);
		try {
			if (!StringUtil.isEmpty(controllerClassName)) {
				// The class named by the resource must be a MainActivityController with an
				// accessible no-argument constructor; a blank name or any failure falls back to
				// the base controller, so controller is never null after this.
				controller = (MainActivityController) Class.forName(controllerClassName).newInstance();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Unable to init " + controllerClassName, e);
		}
		if (controller == null) {
			controller = new MainActivityController();
		}
		controller.onCreate(this);
		
		Intent intent = getIntent();
		String taskId = "";
		String message = "";
		message = intent.getStringExtra("msg");
		// Only intents carrying a "msg" extra are reported; their "id" extra, which may be null,
		// goes to GspDcAgent as the task id, and onNewIntent repeats this for intents delivered to
		// the running activity.
		if(message != null)
		{
			taskId = intent.getStringExtra("id");
			Log.i(LOG_TAG, "taskId" + "-----"+ taskId);
	    	GspDcAgent.dcOnclickNotification_89(getApplicationContext(), taskId);//gsp library dc
		}
		
		mAlertDialog = null;
		// Set last, so static helpers see this instance only after setup; the line above also
		// drops any exit dialog built for an earlier instance.
		mainActivity = this;
	}
	
    /**
     * True only when a running process named exactly like the package has foreground importance; a
     * null process list gives false.
     */
    public boolean isAppOnForeground() {  
        boolean isForeground = false;  
        ActivityManager activityManager = (ActivityManager) getApplicationContext()  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        String packageName = getApplicationContext().getPackageName();  
  
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager  
                .getRunningAppProcesses();  
  
        if (appProcesses == null) {  
            return false;  
        }  
        
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
                isForeground = true;  
                break;  
            }  
        }  
        return isForeground;  
    }  
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		controller.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onStop() {
		super.onStop();
		controller.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		controller.onResume();
	}
	
	@Override
	public void onDestroy() {
		// onPause and onDestroy notify the controller before the superclass; the other callbacks
		// notify it after.
		controller.onDestroy();
		super.onDestroy();
	}
	
    @Override
    public void onPause()
    {
    	controller.onPause();
        super.onPause();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
		String taskId = "";
		String message = "";
		message = intent.getStringExtra("msg");
		if(message != null)
		{
			taskId = intent.getStringExtra("id");
			Log.i(LOG_TAG, "taskId" + "-----"+ taskId);
	    	GspDcAgent.dcOnclickNotification_89(getApplicationContext(), taskId);//gsp library dc
		}
    }

	/**
	 * Start game.
	 */
	@Override
	public void startGame() {
		super.startGame();
	}
	
	public static void gotoDownloadUrl(String url)
	{
		CanonEnvInjector.getInstance().openURL(url);
	}
	
    public static void terminateProcess(){
        // Kills this app's own process at once, so no further lifecycle callbacks such as
        // onDestroy run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
	
	
	 private void onConfirmExit() {
		 controller. onConfirmExit();
	 }
	 
    private void createAlertDialog(final String message, final String okTitle, final String cancelTitle)  {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    	dialog.setMessage(message);
    	// The button slots are swapped relative to their labels: the positive button shows
    	// cancelTitle and only closes the dialog, while the negative button shows okTitle and runs
    	// the controller's exit confirmation.
    	dialog.setPositiveButton(cancelTitle,
    			new DialogInterface.OnClickListener()
    	{
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	//do nothing
            }
        });

    	dialog.setNegativeButton(okTitle,
                new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                onConfirmExit();
            }
        });

    mAlertDialog =  dialog.create();
   }
   public void showExitGameAlert(final String message, final String okTitle, final String cancelTitle){
   	// The dialog is built on first use; whenever none is showing it is rebuilt with the current
   	// texts before showing, so new labels take effect, and a call while one is visible does
   	// nothing.
   	if(mAlertDialog == null) {
   		createAlertDialog(message, okTitle, cancelTitle);
   	}
   	if(!mAlertDialog.isShowing()){
    	createAlertDialog(message, okTitle, cancelTitle);
   		mAlertDialog.show();
   	}
   }
    public static void tryToCloseActivity(final String message, final String okTitle, final String cancelTitle){
        // mainActivity must already be set by onCreate; the dialog is built and shown on the UI
        // thread, so this may be called from any thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.showExitGameAlert(message,okTitle,cancelTitle);
            }
        });
    }
    
    public static boolean isWifiAvailable(){
        return GspMetaInfo.getWifiState() == 1;
    }
}
