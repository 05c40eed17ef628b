/*
 * Exposes device and app helpers as instance methods on one eagerly created singleton: passing a
 * user id, platform and store on to the GSP and analytics senders, opening URLs and the feedback
 * screen, copying to the clipboard, checking connectivity, hashing strings to MD5 hex, and
 * scheduling local notifications with AlarmManager. Nearly every method reaches the host activity
 * through MainActivity.getContext(), so that activity must already exist; only openURL checks it
 * for null. registerLocalNotification also saves repeating schedules to per-id SharedPreferences.
 */
package com.misarel.arda;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.misarel.arda.dc.CanonDcSender;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.customersupport.GspCustomerSupportAgent;
import com.misarel.gsp.android.exception.GspException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class CanonEnvInjector {

	static final String TAG = CanonEnvInjector.class.getName();

	/**
	 * Created when the class loads, so every getInstance call returns this same object; the class
	 * holds no per-instance state.
	 */
	private static final CanonEnvInjector instance = new CanonEnvInjector();

	public static CanonEnvInjector getInstance() {
		Log.i(TAG, "getInstance() ");
		return instance;
	}

	public void setGspGameUserId(String userId) {
		// A null id is ignored, and any failure from the GSP environment, checked or unchecked, is
		// printed and swallowed, so callers never see it.
		try {
			if (userId != null) {
				Log.i(TAG, "set game user id= " + userId);
				GspEnvironment.getInstance().setGameUserId(userId);
			}
		} catch (GspException e) {
			e.printStackTrace();
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}

	public void setPlatform(String channelName) {
		// Null or whitespace-only names are dropped; otherwise the trimmed value is sent on, e.g.
		// "  abc " becomes "abc".
		if (channelName != null && !"".equals(channelName.trim())) {
			CanonDcSender.setPlatform(channelName.trim());
		}
	}

	public void setStore(String store) {
		// Same rule as setPlatform: null or blank input is ignored and the trimmed value is sent
		// on.
		if (store != null && !"".equals(store.trim())) {
			CanonDcSender.setStore(store.trim());
		}
	}

	public void callJira() {
		GspCustomerSupportAgent.getInstance().showJiraFeedbackMainActivity(
				MainActivity.getContext());
	}

	public void copyStringToClipboard(String playerId) {
		// The clipboard write is posted to the activity's UI thread instead of running on the
		// caller's thread; ClipboardCopyTask does the setText.
		MainActivity.getContext().runOnUiThread(new ClipboardCopyTask(this, playerId));
	}

	public String getCurPackageName() {
		return MainActivity.getContext()
				.getApplicationContext().getPackageName();
	}

	/**
	 * Returns true as soon as any network reported by ConnectivityManager is CONNECTED; returns
	 * false if the service is missing, it reports no networks, or none is connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) MainActivity
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean bisConnFlag = false;
		if (connectivity == null) {
			Log.i("NetWorkState", "Unavailabel");

		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.i("NetWorkState", "Availabel");
						bisConnFlag = true;
						break;
					}
				}
			}
		}
		return bisConnFlag;
	}

	/**
	 * Hashes the string's bytes, in the platform default charset, with MD5 and returns 32
	 * lowercase hex characters; returns null only if MD5 is unavailable, and a null input throws
	 * at getBytes.
	 */
	public static String encrypt(String strSrc) {
		byte[] bt = strSrc.getBytes();
		MessageDigest md;
		String strDes = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(bt);
			strDes = bytes2Hex(md.digest());
		} catch (NoSuchAlgorithmException e) {
		}
		return strDes;
	}

	private static String bytes2Hex(byte[] bts) {
		StringBuffer desBuffer = new StringBuffer();
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			// Masking with 0xFF stops negative bytes from sign-extending: byte -1 becomes 255 and
			// prints "ff", not "ffffffff".
			tmp = Integer.toHexString(bts[i] & 0xFF);
			// Single-digit values get a leading zero so every byte takes exactly two characters,
			// e.g. 0x0a gives "0a".
			if (tmp.length() == 1) {
				desBuffer.append("0");
			}
			desBuffer.append(tmp);
		}
		return desBuffer.toString();
	}

	public String getStrMd5(String oldStr) {
		return encrypt(oldStr);
	}

	public void openURL(String address) {
		// Does nothing when no activity is available; otherwise the system picks an app to view
		// the URI.
		if (MainActivity.getContext() != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(address));
			MainActivity.getContext().startActivity(intent);
		}
	}

	public void registerLocalNotification(int notiId, int notiType,
			int notiWday, int notiHour, int notiMin, int timeFromNow,
			String timeZone, String notiText, Boolean isCancelNoti) {
		// notiType 1 repeats daily and 4 repeats weekly at notiHour:notiMin, with notiWday on
		// Calendar's 1 (Sunday) to 7 scale; 2 and 3 fire once, timeFromNow seconds from now; any
		// other type schedules nothing. isCancelNoti is unboxed, so it must not be null.
		Calendar calendar = Calendar.getInstance();
		Intent intent = new Intent(MainActivity.getContext(),
				CanonAlarmBroadCast.class);
		intent.setAction("canonLocalNotification");
		intent.putExtra("notiId", notiId);
		intent.putExtra("msg", notiText);
		intent.putExtra("notifiType", notiType);
		intent.putExtra("notiWday", notiWday);
		intent.putExtra("notiHour", notiHour);
		intent.putExtra("notiMin", notiMin);
		/*
		 * store repeating noti parameters to SP, for rebooting purpose.
		 */
		if (notiType == 1 || notiType == 4) {
			// Each notification id gets its own preferences file, so ids never overwrite each
			// other; commit writes synchronously, and the write happens even when the call is a
			// cancellation.
			SharedPreferences settings = MainActivity
					.getContext()
					.getSharedPreferences(
							"CanonRepeatingNotiInfoSP" + notiId,
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("notiId", notiId);
			editor.putString("msg", notiText);
			editor.putInt("notiType", notiType);
			editor.putInt("notiWday", notiWday);
			editor.putInt("notiHour", notiHour);
			editor.putInt("notiMin", notiMin);
			editor.commit();
		}

		// The request code notiId, together with the intent's action and target class, identifies
		// the alarm, so a later call with the same id matches it for cancel; FLAG_UPDATE_CURRENT
		// replaces the stored extras with the new ones.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				MainActivity.getContext(), notiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) MainActivity.getContext()
				.getSystemService(Context.ALARM_SERVICE);
		long selectTime;
		/*
		 * repeating noti, daily and weekly.
		 */
		if (notiType == 1 || notiType == 4) {
			long systemTime = System.currentTimeMillis();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			// Days forward to the target weekday, e.g. today Tuesday (3), target Friday (6): (7 -
			// (3 - 6)) % 7 = 3; today Friday, target Tuesday: (7 - 3) % 7 = 4.
			int difDay = (7 - (dayOfWeek - notiWday)) % 7;

			calendar.set(Calendar.HOUR_OF_DAY, notiHour);
			calendar.set(Calendar.MINUTE, notiMin);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			selectTime = calendar.getTimeInMillis();
			// Daily: if today's slot has already passed, e.g. now 21:00 and slot 20:30, the first
			// alarm moves to tomorrow at 20:30.
			if (notiType == 1 && systemTime > selectTime) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				selectTime = calendar.getTimeInMillis();
			}
			if (notiType == 4) {
				// Weekly: on the target weekday a slot that has passed moves a full week ahead; on
				// any other day it moves forward difDay days, so it always lands on notiWday.
				if (dayOfWeek == notiWday) {
					if (systemTime > selectTime) {
						calendar.add(Calendar.DAY_OF_MONTH, 7);
					}
				} else {
					calendar.add(Calendar.DAY_OF_MONTH, difDay);
				}
				selectTime = calendar.getTimeInMillis();
			}
			if (isCancelNoti) {
				alarmManager.cancel(pendingIntent);
			} else {
				if (notiType == 1) {
					alarmManager.setRepeating(
							AlarmManager.RTC_WAKEUP, // set a repeating
														// notification
							selectTime, // start time 
							AlarmManager.INTERVAL_DAY, // repeating time
							pendingIntent); // pending intent
				} else if (notiType == 4) {
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
							selectTime, AlarmManager.INTERVAL_DAY * 7,
							pendingIntent);

				}

			}
		} 
		else if (notiType == 2 || notiType == 3) {
			calendar.setTimeInMillis(System.currentTimeMillis());
			// One-shot alarms are set timeFromNow seconds from now; a negative value gives a time
			// that has already passed.
			calendar.add(Calendar.SECOND, timeFromNow);
			if (isCancelNoti) {
				alarmManager.cancel(pendingIntent);
			} 
			else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, // set a one time 
														// notification
						calendar.getTimeInMillis(), // show the specific time
													// for notifiction
						pendingIntent); // pending intent
			}
		}
	}

	public String judgeCurAndroidMobileProvider() {
		// Maps the IMSI by prefix: "46000" or "46002" give "1", "46001" gives "2", "46003" gives
		// "3", any other prefix gives "unDefined", and a null or empty IMSI gives "unknow".
		String IMSI = GspMetaInfo.getImsi();
		String ProvidersName = "unknow"; 
		if (!"".equals(IMSI) && IMSI != null) {
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = "1"; 
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "2"; 
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "3"; 
			} else {
				ProvidersName = "unDefined"; 
			}
		}
		return ProvidersName;
	}

	public boolean isAndroidEmulator() {
		return GspMetaInfo.isAndroidEmulator();
	}
}
