/*
 * Supplies a device identifier and reads APK version codes. getIMEI asks the telephony service
 * first, and when that yields null or an empty string it falls back to getVirtualIMEI, which reads
 * an id from device.json under Constant.DIR and creates and saves a random one when the file holds
 * none. The id methods are synchronized on the instance, so they serialize only calls made through
 * the same DeviceUtil object. getUninstallAPKInfo works on its own, parsing an archive file
 * through the PackageManager.
 */
package com.pririto.utils.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.pririto.Constant;

import java.util.Random;

public class DeviceUtil {

    private static final String SHAREDPREFERENCES_RANDOM_DEVICE_ID = "randomdeviceid";

    private static final String RANDOM_DEVICE_ID = "random_device_id";
    /**
     * Sixteen-zero sentinel that getDeviceIdFromFile returns for "no id stored" and that
     * getVirtualIMEI checks to decide whether to generate one.
     */
    private static final String DEFAULT_RANDOM_DEVICE_ID = "0000000000000000";

    private synchronized void saveDeviceIdToFile(Context context, long deviceId) {
        SerializeManager.saveFile("" + deviceId, Constant.DIR + "/device.json");
    }

    private synchronized String getDeviceIdFromFile(Context context) {
        String str = (String) SerializeManager.loadFile(Constant.DIR + "/device.json");
        // A null load, such as a missing file, is mapped to the sentinel so callers see one
        // "absent" value.
        if (str == null) {
            str = DEFAULT_RANDOM_DEVICE_ID;
        }
        return str;
    }

    public synchronized String getVirtualIMEI(Context context) {
        String deviceidString = getDeviceIdFromFile(context);
        if (deviceidString != null && deviceidString.equals(DEFAULT_RANDOM_DEVICE_ID)) {
            // The new id is time since boot plus the absolute value of a random long, so ids made
            // at different moments or with different draws differ.
            long randomDeviceid = SystemClock.elapsedRealtime();
            try {
                Random rand = new Random();
                long randomLong = rand.nextLong();
                // Math.abs(Long.MIN_VALUE) is still negative, so that single value is redrawn to
                // keep the added part non-negative.
                while (randomLong == Long.MIN_VALUE) {
                    randomLong = rand.nextLong();
                }
                randomDeviceid += Math.abs(randomLong);
                saveDeviceIdToFile(context, randomDeviceid);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The generated id is returned even if saving threw, so in that case the next call
            // generates a different one.
            deviceidString =String.valueOf(randomDeviceid);
        }
        return deviceidString;
    }

    //得到设备的唯一标识
    public synchronized String getIMEI(Context mContext) {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String IMEI = telephonyManager.getDeviceId();
        if (IMEI == null || "".equals(IMEI)) {
            IMEI = getVirtualIMEI(mContext);
            if(IMEI==null){
                IMEI=DEFAULT_RANDOM_DEVICE_ID;
            }
        }
        return IMEI;
    }

    public int getUninstallAPKInfo(Context ctx, String archiveFilePath) {
        // Returned unchanged when the archive cannot be parsed and getPackageArchiveInfo gives
        // null.
        int versionCode = 1;
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pakinfo = pm.getPackageArchiveInfo(archiveFilePath,
                PackageManager.GET_ACTIVITIES);
        if (pakinfo != null) {
            ApplicationInfo appinfo = pakinfo.applicationInfo;
            String versionName = pakinfo.versionName;
            versionCode = pakinfo.versionCode;
            pm.getApplicationIcon(appinfo);
            String appName = (String) pm.getApplicationLabel(appinfo);
            String packageName = appinfo.packageName;
        }
        return versionCode;
    }
}
