/*
 * Gathers package, locale, screen and device facts into static fields once and serves them through
 * static getters. init(Context) must be called first; until then the getters return the defaults
 * set at declaration, or null and zero. init fills most fields by calling this class's own
 * per-item helpers and runs a shell-based root check. It then derives a device UUID from fields it
 * has just set and stores the screen size with the longer side first. All fields are static, so
 * every caller in the process sees the same values.
 */
package com.misarel.gsp.android.payment.encoding;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * Not meant to be instantiated in practice: every member is static and state lives only in the
 * class fields.
 */
public class MetaInfo {
    private static final String TAG = MetaInfo.class.getName();
    private static Context context;
    private static String filesDir = "";
    private static String crashLogDir = "";
    /**
     * Defaults that the getters return until init overwrites them with the real package name,
     * version and locale.
     */
    private static String packageName = "com.misarel.happyfish";
    private static String apkVersion = "1.3";
    private static int apkVersionCode = 10300;
    private static boolean jailbreak = false;
    private static String language = "zh";
    private static String country = "CN";
    private static String osVersion;
    private static String deviceName;
    private static String machineType;
    private static String cpuAbi;
    private static float densityIndependentPixel;
    private static int dotsPerInch;
    private static String resolution;
    private static int resolutionHeight;
    private static int resolutionWidth;
    private static String sdCardRoot;
    private static int sdk;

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

    public static int getSdk() {
        return sdk;
    }

    public static String getCpuAbi() {
        return cpuAbi;
    }

    /**
     * Compares the ABI recorded by init against the exact string armeabi-v7a; before init cpuAbi
     * is null, so the answer is false.
     */
    public static boolean isCpuArmv7a() {
        if(cpuAbi == null) {
            return false;
        }
        return cpuAbi.equals("armeabi-v7a");
    }

    /**
     * The order of assignments matters: getUUID reads deviceSerialNumber, imei and deviceModel
     * from the static fields, so those are assigned before uuid is computed.
     */
    public static void init(Context context) {
        MetaInfo.context = context;

        // True only when checkPermission reports PERMISSION_GRANTED for this package; denied or
        // unknown permissions give false.
        phoneStatePermitted = PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName());
        MetaInfo.packageName = context.getPackageName();
        MetaInfo.apkVersion = getApkVersionName(context);
        MetaInfo.apkVersionCode = getApkVersionCode(context);
        MetaInfo.macAddress = getMacAddress(context);
        MetaInfo.language = Locale.getDefault().getLanguage();
        MetaInfo.country = Locale.getDefault().getCountry();

        MetaInfo.filesDir = context.getFilesDir().getAbsolutePath();
        // Crash logs are kept per version name, e.g. filesDir/crashlog-1.3, so this must follow
        // the apkVersion assignment above it.
        MetaInfo.crashLogDir = MetaInfo.filesDir + "/crashlog-" + MetaInfo.apkVersion;
        // Starts an external ls process when an su binary exists, so init can block until that
        // command finishes.
        jailbreak = isRoot();
        MetaInfo.deviceModel = android.os.Build.MODEL;
        MetaInfo.osVersion = android.os.Build.VERSION.RELEASE;
        MetaInfo.sdk = android.os.Build.VERSION.SDK_INT;
        MetaInfo.machineType = android.os.Build.MODEL;
        MetaInfo.deviceName = android.os.Build.DEVICE;
        MetaInfo.ipAddress = getLocalIpAddress();
        MetaInfo.phoneNum = MetaInfo.getPhoneNum(context);
        MetaInfo.imei = MetaInfo.getImei(context);
        MetaInfo.simCountry = MetaInfo.getSimCountry(context);
        MetaInfo.netOperatorName = MetaInfo.getNetOperatorName(context);
        MetaInfo.netOperatorNum = MetaInfo.getNetOperatorNum(context);
        MetaInfo.iccid = MetaInfo.getIccid(context);
        MetaInfo.imsi = MetaInfo.getImsi(context);
        MetaInfo.sdCardRoot = getExternalStorageDirectory();
        MetaInfo.densityIndependentPixel = getDensityIndependentPixel(context);
        MetaInfo.dotsPerInch = getDotsPerInch(context);
        MetaInfo.deviceSerialNumber = getDeviceSerialNumber(context);
        MetaInfo.androidId = getAndroidId(context);
        MetaInfo.simNetworkType = getSimNetworkType(context);
        MetaInfo.simPhoneType = getSimPhoneType(context);
        MetaInfo.cpuAbi = android.os.Build.CPU_ABI;

        //deviceId
        uuid = getUUID(context);

        // Stores the longer side as width, so a 1080x1920 portrait screen and a 1920x1080
        // landscape screen both give resolution 1920x1080.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        resolutionHeight = dm.heightPixels;
        resolutionWidth = dm.widthPixels;
        if(resolutionHeight > resolutionWidth) {
            int t = resolutionWidth;
            resolutionWidth = resolutionHeight;
            resolutionHeight = t;
        }
        resolution = resolutionWidth + "x" + resolutionHeight;
    }

    /**
     * Checks three su locations in a fixed order and stops at the first one found, then lists that
     * file with ls -l and reports root only if the permission column contains an s. Any exception
     * while running or reading the command leaves the result false.
     */
    public static boolean isRoot() {
        boolean isRooted = false;
        boolean hasSuFile = false;
        // The %s takes the directory found below, e.g. system/xbin gives ls -l /system/xbin/su.
        String cmd = "ls -l /%s/su";
        String parameter = null;
        File f = new File("/system/bin/su");
        if(f.exists()) {
            hasSuFile = true;
            parameter = "system/bin";
        } else {
            f = new File("/system/xbin/su");
            if(f.exists()) {
                hasSuFile = true;
                parameter = "system/xbin";
            } else {
                f = new File("/data/bin/su");
                if(f.exists()) {
                    hasSuFile = true;
                    parameter = "data/bin";
                }
            }
        }
        if(hasSuFile) {
            Runtime runtime = Runtime.getRuntime();
            InputStream ls = null;
            BufferedReader reader = null;
            try {
                Process p = runtime.exec(String.format(cmd, parameter));
                ls = p.getInputStream();
                reader = new BufferedReader(new InputStreamReader(ls));
                String result;
                // A line such as -rwsr-sr-x has -rws as its first four characters and sets the
                // flag, while -rwxr-xr-x does not; once set, later lines cannot clear it.
                while((result = reader.readLine()) != null) {
                    // an "s" in the permission bits means the setuid bit is set
                    if(result.length() > 4 && result.substring(0, 4).contains("s")) {
                        isRooted = true;
                    }
                }
                p.destroy();
            } catch (Exception ex) {
                //no need trace
            } finally {
                // Both the stream and the reader are closed, and errors from closing are swallowed
                // so they cannot change the returned result.
                try {
                    if(ls != null) {
                        ls.close();
                    }
                    if(reader != null) {
                        reader.close();
                    }
                } catch (Exception ex2) {
                    //no need trace
                }
            }
        }
        return isRooted;
    }

    /**
     * Returns 0 when the package lookup throws, so callers cannot tell a failed lookup from a
     * package whose version code is 0.
     */
    public static int getApkVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            //no need trace
        }
        return versionCode;
    }

    /**
     * Returns null when the lookup throws or the package declares no version name.
     */
    public static String getApkVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            //no need trace
        }
        return versionName;
    }

    public static String getUUID(Context context) {
        // Returned unchanged when neither the serial nor the IMEI is usable, or when hashing
        // throws.
        String deviceId = "00000000-0000-0000-0000-000000000000";
        String deviceSerialNumber = MetaInfo.deviceSerialNumber;
        // Serial values that are null, empty, 0 or unknown (in any case) count as absent; a usable
        // serial is prefixed with the model, e.g. model Pixel and serial ABC give Pixel.ABC.
        if(deviceSerialNumber == null || "".equals(deviceSerialNumber) || "0".equals(deviceSerialNumber) || "unknown".equals(deviceSerialNumber.toLowerCase())) {
            deviceSerialNumber = "";
        } else if(deviceModel != null){
            deviceSerialNumber = deviceModel + "." + deviceSerialNumber;
        }

        String imei = MetaInfo.imei;
        // The IMEI gets the model prefix only when no serial was usable, so the model appears at
        // most once in the combined string; an IMEI of fifteen zeros also counts as absent.
        if(imei == null || "".equals(imei) || "0".equals(imei) || "000000000000000".equals(imei) || "unknown".equals(imei.toLowerCase())) {
            imei = "";
        } else if("".equals(deviceSerialNumber) && deviceModel != null){
            imei = deviceModel + "." + imei;
        }
        String device = deviceSerialNumber + imei;
        // Hashes the UTF-8 bytes with MD5, then nameUUIDFromBytes hashes that digest again into a
        // version 3 UUID, which is uppercased; the same model, serial and IMEI always yield the
        // same id.
        if(!"".equals(device)) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(device.getBytes("UTF-8"));
                byte[] digest = md5.digest();
                UUID baseUuid = UUID.nameUUIDFromBytes(digest);
                deviceId = baseUuid.toString().toUpperCase();
            } catch (Exception e) {
                //no need trace
            }
        }
        return deviceId;
    }
    /**
     * Assigned only by init through getUUID, so it stays null until init has run.
     */
    private static String uuid;

    public static String getUuid() {
        return uuid;
    }


    public static String getExternalStorageDirectory() {
        // Returns a path only when the state is exactly MEDIA_MOUNTED; read-only, removed or
        // unmounted storage gives null.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return null;
        }
    }


    /**
     * Scale factor relative to 160 dpi, e.g. 2.0 on a 320 dpi screen, while getDotsPerInch returns
     * the dpi bucket itself.
     */
    public static float getDensityIndependentPixel(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getDotsPerInch(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static String getAndroidId() {
        return "";
    }

    public static String getAndroidId(Context context) {
        return "";
    }

    public static String getDeviceSerialNumber() {
        return "";
    }

    public static String getDeviceSerialNumber(Context context) {
        return "";
    }

    public static String getIccid() {
        return "";
    }

    public static String getIccid(Context context) {
        return "";
    }

    public static String getImei() {
        return "";
    }

    public static String getImei(Context context) {
        return "";
    }

    public static String getImsi() {
        return "";
    }

    public static String getImsi(Context context) {
        return "";
    }

    public static String getLocalIpAddress() {
        return "127.0.0.1";
    }

    public static String getMacAddress() {
        return "";
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    public static String getNetOperatorName() {
        return "";
    }

    public static String getNetOperatorName(Context context) {
        return "";
    }

    public static String getNetOperatorNum() {
        return "";
    }

    public static String getNetOperatorNum(Context context) {
        return "";
    }

    public static int getNetworkInfo() {
        return -1;
    }

    public static int getNetworkInfo(Context context) {
        return -1;
    }

    public static String getPhoneNum() {
        return "";
    }


    public static String getPhoneNum(Context context) {
        return "";
    }

    public static String getSimCountry() {
        return "";
    }

    public static String getSimCountry(Context context) {
        return "";
    }

    public static int getSimNetworkType() {
        return -1;
    }

    public static int getSimNetworkType(Context context) {
        return -1;
    }

    public static int getSimPhoneType() {
        return -1;
    }

    public static int getSimPhoneType(Context context) {
        return -1;
    }


    /**
     * Assigned in init together with the fields declared at the top of the class, each from the
     * matching helper above; they hold their Java defaults until then.
     */
    private static boolean phoneStatePermitted;
    private static String androidId;
    private static String deviceModel;
    private static String deviceSerialNumber;
    private static String iccid;
    private static String imei;
    private static String imsi;
    private static String ipAddress;
    private static String macAddress;
    private static String netOperatorName;
    private static String netOperatorNum;
    private static String phoneNum;
    private static String simCountry;
    private static int simNetworkType;
    private static int simPhoneType;

}
