/*
 * Gathers device, app and display facts into static fields once and serves them through static
 * getters. init(Context) must run before the getters are meaningful: it saves the context, asks
 * the package manager for name and version, probes for root and for an emulator, reads display
 * metrics, derives a device UUID from serial and IMEI values it has just stored, and loads or
 * creates a persisted install key through GspLocalSetting. Model, OS version, locale and time zone
 * are instead fixed when the class loads. setInstallKey and getWifiState reuse the context saved
 * by init, and many telephony and network lookups return fixed empty strings or -1.
 */
package com.misarel.gsp.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class GspMetaInfo {
    /**
     * Shared by init, setInstallKey and getWifiState; it stays null until init runs.
     */
    private static Context context;
    private final static String LOG_TAG = GspMetaInfo.class.getName();
    private static String sdCardRoot;
    private static String ipAddress;
    private static String filesDir = "";
    private static String crashLogDir = "";
    private static String packageName = "";
    private static String apkVersion = "";
    private static int apkVersionCode = 0;
    private static String deviceModel = android.os.Build.MODEL;
    private static String deviceName = android.os.Build.DEVICE;
    /**
     * machineType and deviceModel both read Build.MODEL, so they always hold the same text.
     */
    private static String machineType = android.os.Build.MODEL;
    private static String osVersion = android.os.Build.VERSION.RELEASE;
    private static int sdk = Build.VERSION.SDK_INT;
    private static boolean jailbreak = false;
    /**
     * These initializers run once at class load, so a locale or time zone change made later in the
     * process is not reflected here.
     */
    private static String language = Locale.getDefault().getLanguage();
    private static String country = Locale.getDefault().getCountry();
    /**
     * Whole hours from the raw offset in milliseconds, ignoring daylight saving; integer division
     * truncates toward zero, so +5:30 gives 19,800,000 / 3,600,000 = 5 and -3:30 gives -3.
     */
    private static int timeZone = TimeZone.getDefault().getRawOffset()/(60*60*1000);
    private static String resolution;
    private static float densityIndependentPixel;
    private static String phoneNum;
    private static String deviceSerialNumber;
    private static String imei;
    private static String simCountry;
    private static int simNetworkType;
    private static int simPhoneType;
    private static String netOperatorName;
    private static String netOperatorNum;
    private static String iccid;
    private static String imsi;
    private static String androidId;
    private static String macAddress;
    private static String cpuAbi;
    private static String uuid;
    private static int resolutionHeight;
    private static int resolutionWidth;
    private static int  dotsPerInch;
    private static String sessionUuid;
    private static boolean androidEmulator = false;
    private static String installKey;
    /**
     * Set to true only when init finds no stored install key and creates one.
     */
    private static boolean newInstalled = false;
    private static boolean phoneStatePermitted = false;
    static final String defaultMacAddress = "000000000000";

    public static String getSdCardRoot() {
        return sdCardRoot;
    }

    public static String getIpAddress() {
        return ipAddress;
    }

    public static String getFilesDir() {
        return filesDir;
    }

    public static String getCrashLogDir() {
        return crashLogDir;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getApkVersion() {
        return apkVersion;
    }

    public static int getApkVersionCode() {
        return apkVersionCode;
    }

    public static String getLanguage() {
        return language;
    }

    public static String getCountry() {
        return country;
    }

    public static int getTimeZone() {
        return timeZone;
    }

    public static String getOsVersion() {
        return osVersion;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    public static String getMachineType() {
        return machineType;
    }

    public static boolean isJailbreak() {
        return jailbreak;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }

    public static float getDensityIndependentPixel() {
        return densityIndependentPixel;
    }

    public static int getDotsPerInch() {
        return dotsPerInch;
    }

    public static String getResolution() {
        return resolution;
    }

    public static int getResolutionHeight() {
        return resolutionHeight;
    }

    public static int getResolutionWidth() {
        return resolutionWidth;
    }

    /**
     * Returns androidId as filled in by init from getAndroidId.
     */
    public static String getUdid() {
        return androidId;
    }

    public static int getSdk() {
        return sdk;
    }

    public static String getCpuAbi() {
        return cpuAbi;
    }

    public static boolean isCpuArmv7a() {
        // Null-checked because cpuAbi stays null until init assigns it.
        return cpuAbi == null ? false : cpuAbi.equals("armeabi-v7a");
    }

    public static String getSessionUuid() {
        return sessionUuid;
    }

    public static boolean isAndroidEmulator() {
        return androidEmulator;
    }

    public static String getInstallKey() {
        return installKey;
    }
    /**
     * The field is assigned before saving, so it keeps the new value even if storage throws; any
     * exception is printed and swallowed, and the save uses the context stored by init.
     */
    public static void setInstallKey(String installkey){
        try {
            GspMetaInfo.installKey = installkey;
            GspLocalSetting.getInstance().setStringValueByKeyWithEngineSameCacheFile(GspMetaInfo.context, installKey);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static boolean isNewInstalled(){
        return newInstalled;
    }

    public static void initLanguageFirst() {
    }

    public static void init(Context context) {
        GspMetaInfo.context = context;

        // Result is kept in phoneStatePermitted.
        phoneStatePermitted = (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        GspMetaInfo.packageName = context.getPackageName();
        // versionName is null when the lookup fails, and string concatenation then makes the crash
        // log directory end in "crashlog-null".
        apkVersion = getApkVersionName(context);
        apkVersionCode = getApkVersionCode(context);
        macAddress = getMacAddress(context);
        // If getFilesDir yields null, the NullPointerException is logged and both filesDir and
        // crashLogDir keep their "" defaults.
        try {
            filesDir = context.getFilesDir().getAbsolutePath();
            crashLogDir = filesDir + "/crashlog-" + apkVersion;
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        jailbreak = isRoot();
        ipAddress = getLocalIpAddress();
        phoneNum = getPhoneNum(context);
        imei = getImei(context);
        simCountry = getSimCountry(context);
        netOperatorName = getNetOperatorName(context);
        netOperatorNum = getNetOperatorNum(context);
        iccid = getIccid(context);
        imsi = getImsi(context);
        sdCardRoot = getExternalStorageDirectory();
        densityIndependentPixel = getDensityIndependentPixel(context);
        dotsPerInch = getDotsPerInch(context);
        // Serial and IMEI must be stored before getUUID runs, because it reads these fields rather
        // than querying again.
        deviceSerialNumber = getDeviceSerialNumber(context);
        androidId = getAndroidId(context);
        simNetworkType = getSimNetworkType(context);
        simPhoneType = getSimPhoneType(context);
        
        cpuAbi = Build.CPU_ABI;
        uuid = getUUID(context);

        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        resolutionHeight = metric.heightPixels;
        resolutionWidth = metric.widthPixels;
        // Puts the sides in landscape order so width is the larger; a portrait 1080 by 2340 screen
        // becomes width 2340, height 1080 and resolution "2340x1080".
        if (resolutionHeight > resolutionWidth) {
            int tmp = resolutionWidth;
            resolutionWidth = resolutionHeight;
            resolutionHeight = tmp;
        }
        resolution = String.format("%sx%s", resolutionWidth, resolutionHeight);
        // A fresh random value on every init call, so it differs between process starts.
        sessionUuid = UUID.randomUUID().toString();
        installKey = GspLocalSetting.getInstance().getStringValueByKeyWithEngineSameCacheFile(context);
        // A missing or empty stored key counts as a first install: a random key is generated,
        // saved back and newInstalled is set.
        if(installKey == null || "".equals(installKey)){
            installKey = UUID.randomUUID().toString();
            GspLocalSetting.getInstance().setStringValueByKeyWithEngineSameCacheFile(context,installKey);
            newInstalled = true;
        }else {
            newInstalled = false;
        }
        androidEmulator = checkAndroidEmulator();
    }

    /**
     * Checks three su locations in a fixed order; the first one found picks the directory
     * substituted into the ls command, and root is reported only if that command's output shows
     * the setuid bit.
     */
    public static boolean isRoot() {
        boolean rooted = false;
        String commandText = "ls -l /%s/su";
        boolean hasSuFile = false;
        File filebin = new File("/system/bin/su");
        if (filebin.exists()) {
            hasSuFile = true;
            commandText = String.format(commandText, "system/bin");
        }

        // Later checks run only if no earlier path matched, so the command is formatted with
        // exactly one directory.
        if (!hasSuFile) {
            File filexbin = new File("/system/xbin/su");
            if (filexbin.exists()) {
                hasSuFile = true;
                commandText = String.format(commandText, "system/xbin");
            }
        }

        if (!hasSuFile) {
            File filedatabin = new File("/data/bin/su");
            if (filedatabin.exists()) {
                hasSuFile = true;
                commandText = String.format(commandText, "data/bin");
            }
        }

        if (hasSuFile) {
            BufferedReader br = null;
            InputStream in = null;
            try {
                // Lists the found su binary in long form.
                Process p = Runtime.getRuntime().exec(commandText);
                in = p.getInputStream();
                br = new BufferedReader(new InputStreamReader(in));
                String result;
                while ((result = br.readLine()) != null) {
                    // The first four characters of an ls -l line are the file type and owner
                    // permissions; "-rwsr-xr-x" gives "-rws", whose "s" marks setuid and sets
                    // rooted. Lines of four characters or fewer are skipped.
                    if (result.length() > 4 && result.substring(0, 4).contains("s")) {
                        rooted = true;
                    }
                }
                // Only reached on the success path; an exception is swallowed and rooted stays
                // false.
                p.destroy();
            } catch (Exception ex) {
            } finally {
                try {
                    if (in != null) in.close();
                    if (br != null) br.close();
                } catch (Exception ex) {}
            }
        }
        return rooted;
    }

    /**
     * Starts from true and clears it only when a server socket binds port 5555 on all local
     * addresses; any failure, such as the port being taken or binding being refused, counts as an
     * emulator.
     */
    public static boolean checkAndroidEmulator() {
        boolean isEmulator = true;
        try (ServerSocket s = new ServerSocket()) {
            // Must be set before bind so a socket lingering on that port does not make the bind
            // fail.
            s.setReuseAddress(true);
            SocketAddress localAddr = new InetSocketAddress(5555);
            s.bind(localAddr);
            s.close();
            isEmulator = false;
        } catch (Exception ex)
        {
        }
        return isEmulator;
    }

    public static String getLocalIpAddress() {
        // A constant loopback address whatever the network state.
        return "127.0.0.1";
    }

    /**
     * Returns 0 when the package lookup throws.
     */
    public static int getApkVersionCode(Context context) {
        int version = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionCode;
        } catch (Exception e) {
        }
        return version;
    }

    public static String getApkVersionName(Context context) {
        String version = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    public static int getIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    /**
     * Returns null when the package is not found; other exceptions propagate to the caller.
     */
    public static String getAppName(Context context) {
        String strRet = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo;
            strRet = pm.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return strRet;
    }

    /**
     * Builds a key from model plus serial, falling back to model plus IMEI only when the serial is
     * unusable, hashes it and turns the digest into an uppercase UUID string; an empty key or any
     * hashing failure returns the fixed default.
     */
    private static String getUUID(Context context) {
        String deviceInfo = "";

        String serial = deviceSerialNumber;
        // Rejects "", "0" and "unknown" in any case; with model "X1" and serial "ABC" this becomes
        // "X1.ABC".
        if (serial != null && !"".equals(serial) && !"0".equals(serial) && !"unknown".equals(serial.toLowerCase())) {
            if (deviceModel != null)
                serial = deviceModel + "." + serial;
        } else
            serial = "";

        String imei = GspMetaInfo.imei;
        // The IMEI gets the model prefix only when the serial was rejected, so model "X1", serial
        // "ABC", IMEI "123" gives "X1.ABC123", while an empty serial gives "X1.123".
        if (imei != null && !"".equals(imei) && !"0".equals(imei) && !"000000000000000".equals(imei) && !"unknown".equals(imei.toLowerCase())) {
            if ("".equals(serial) && deviceModel != null)
                imei = deviceModel + "." + imei;
        } else
            imei = "";

        deviceInfo = serial + imei;

        final String defaultUuid = "00000000-0000-0000-0000-000000000000";
        String uuid = defaultUuid;
        if (!"".equals(deviceInfo)) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(deviceInfo.getBytes("UTF-8"));
                byte[] md5Bytes = md5.digest();
                // nameUUIDFromBytes hashes the 16 MD5 bytes again with MD5 and marks the result as
                // a name-based type 3 UUID.
                uuid = UUID.nameUUIDFromBytes(md5Bytes).toString().toUpperCase();
            } catch (Exception ex) {
                uuid = defaultUuid;
            }
        }

        return uuid;
    }


    public static String getUuid() {
        return uuid;
    }

    /**
     * Null unless external storage reports MEDIA_MOUNTED.
     */
    public static String getExternalStorageDirectory(){
        String sdRoot = null;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdRoot;
    }

    public static float getDensityIndependentPixel(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    public static int getDotsPerInch(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.densityDpi;
    }

    /**
     * Phone number, serial, IMEI, SIM, operator, ICCID, IMSI, MAC and Android ID lookups in this
     * group return "" and the type lookups return -1, with or without a Context, so the fields
     * init fills from them hold those values.
     */
    public static String getPhoneNum(Context context){
        return "";
    }

    public static String getPhoneNum(){
        return "";
    }

    public static String getDeviceSerialNumber(){
        return "";
    }

    public static String getDeviceSerialNumber(Context context){
        return "";
    }

    public static String getImei(){
        return "";
    }

    public static String getImei(Context context){
        return "";
    }

    public static String getSimCountry(){
        return "";
    }

    public static String getSimCountry(Context context){
        return "";
    }

    public static String getNetOperatorName(){
        return "";
    }

    public static String getNetOperatorName(Context context){
        return "";
    }

    public static String getNetOperatorNum(){
        return "";
    }

    public static String getNetOperatorNum(Context context){
        return "";
    }

    public static int getSimNetworkType(){
        return -1;
    }

    public static int getSimNetworkType(Context context){
        return -1;
    }

    public static int getSimPhoneType(){
        return -1;
    }

    public static int getSimPhoneType(Context context){
        return -1;
    }

    public static String getIccid(){
        return "";
    }

    public static String getIccid(Context context){
        return "";
    }

    public static String getImsi(){
        return "";
    }

    public static String getImsi(Context context){
        return "";
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    public static int getNetworkInfo() {
        return -1;
    }

    public static int getNetworkInfo(Context context) {
        return -1;
    }


    public static String getMacAddress(){
    	return "";
    }
    
    private static String getAndroidId(Context context){
        return "";
    }

    /**
     * Formats the current time at the fixed GMT+8 offset as fourteen digits, year month day hour
     * minute second; the month adds 1 because Calendar months start at 0, so March (2) prints as
     * "03".
     */
    public static String getBeijingTimeStr() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        return String.format("%04d%02d%02d%02d%02d%02d",
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH) + 1,
            c.get(Calendar.DATE),
            c.get(Calendar.HOUR_OF_DAY),
            c.get(Calendar.MINUTE),
            c.get(Calendar.SECOND));
    }
    
	/**
	 * Needs the context saved by init; returns 1 only when Wi-Fi network info exists and reports
	 * connected, otherwise 0, including when the info is null.
	 */
	public static int getWifiState() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo net = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (net != null && net.isConnected()) ? 1 : 0;
	 }
}
