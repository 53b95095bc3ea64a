/*
 * Gathers device identifiers and hardware figures into an NGDIDParamenter, using the context held
 * by the NGDIDGenerator singleton. Each value is fetched through read, which turns any exception
 * into null. A missing permission, an absent service or an unreadable file therefore leaves one
 * field empty without stopping the rest. The file-backed values come from readLine, which reads
 * either a file's first line or one "key: value" line.
 */
package com.brivovia.base.ngdid;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Fills an NGDIDParamenter from the device. A value the device or a missing permission does not
 * give stays null.
 */
class NGDIDParementerUtil {

    /**
     * Lets each lookup throw any checked or unchecked exception, so read can catch them all in one
     * place.
     */
    private interface Source {
        String get() throws Exception;
    }

    public static NGDIDParamenter build() {
        final Context context = NGDIDGenerator.getInstance().getContext();
        // This may be null on a device without telephony; the lambdas below that use it then
        // throw, and read yields null.
        final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        NGDIDParamenter para = new NGDIDParamenter();
        // The SDK level and Build.SERIAL are set directly, not through read.
        para.setOs(Build.VERSION.SDK_INT);
        para.setIMEI(read(() -> telephony.getDeviceId()));
        para.setIMSI(read(() -> telephony.getSubscriberId()));
        para.setSim(read(() -> telephony.getSimSerialNumber()));
        // The whole chain, including the casts and getConnectionInfo, is inside the lambda, so a
        // null at any step gives a null MAC.
        para.setMac(read(() -> ((WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress()));
        para.setCid(read(() -> readLine("/sys/block/mmcblk0/device/cid", null)));
        para.setCsd(read(() -> readLine("/sys/block/mmcblk0/device/csd", null)));
        para.setSerialNumber(Build.SERIAL);
        para.setCpu(read(() -> readLine("/proc/cpuinfo", "Hardware")));
        para.setFreq(read(() -> readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", null)));
        // A /proc/meminfo line such as "MemTotal:  3906544 kB" gives "3906544 kB".
        para.setRam(read(() -> readLine("/proc/meminfo", "MemTotal")));
        para.setSd(read(() -> String.valueOf(Environment.getExternalStorageDirectory().getTotalSpace())));
        para.setStorage(read(() -> String.valueOf(Environment.getDataDirectory().getTotalSpace())));
        para.setAId(read(() -> Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        para.setBluetooth(read(() -> BluetoothAdapter.getDefaultAdapter().getAddress()));
        return para;
    }

    /**
     * Catches Exception, not Throwable, so errors such as OutOfMemoryError still propagate.
     */
    private static String read(Source source) {
        try {
            return source.get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the file's first line, or with a key the value after ':' on the first line that
     * starts with it; null when there is none.
     */
    private static String readLine(String path, String key) throws Exception {
        // If the file cannot be opened, FileReader throws here before the try, and read returns
        // null.
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String line;
            while (null != (line = reader.readLine())) {
                // Without a key, only the first line is used, trimmed.
                if (null == key) {
                    return line.trim();
                }
                int indexSplit = line.indexOf(':');
                // The line must both start with the key and contain ':', and the value is
                // everything after the first ':'.
                if (line.startsWith(key) && -1 != indexSplit) {
                    return line.substring(indexSplit + 1).trim();
                }
            }
            return null;
        } finally {
            // Runs on every return path, including the early ones inside the loop.
            reader.close();
        }
    }
}
