/*
 * Static helpers that read device, network, SIM, app-package and identifier details from Android
 * system services, build constants, the shell and network interfaces. Each method stands alone and
 * shares no state. Most catch failures and return a fallback (null, "", or -1) rather than
 * throwing. Several need a Context only to reach a system service or the package manager.
 */
package com.android.buriedpoint.api.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceInfo {

    /**
     * Returns "" with no active network, "wifi" on Wi-Fi, and otherwise the network's extra info
     * (on mobile this is often the APN name) or, if that is empty, its type name, normalized and
     * lower-cased.
     */
    public static String getNetworkType(Context context) {

        ConnectivityManager connMgr = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info == null) {
            return "";
        }

        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }

        String network = info.getExtraInfo();
        if (TextUtils.isEmpty(network)) {
            network = info.getTypeName();
        }

        // Lower-casing with a fixed locale keeps the result the same whatever the device language,
        // so callers can compare it against fixed strings.
        return StringUtils.normalize(network)
                .toLowerCase(Locale.CHINA);
    }
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static boolean hasSim(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than absent counts as having a SIM, including unknown, locked or
        // not-ready states.
        return telManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Builds a throwaway WebView just to read its default user-agent string, and destroys it in
     * finally so the view is released even when reading fails; returns null if either step throws.
     */
    public static String getUserAgent(Context context) {
        String userAgent = null;
        WebView webView = null;
        try {
            // WebView construction generally has to happen on the main thread, so calling this
            // from a background thread tends to land in the catch and yield null.
            webView = new WebView(context);
            userAgent = webView.getSettings().getUserAgentString();
        } catch (Exception e) {
        } finally {
            if (webView != null) {
                webView.destroy();
            }
        }
        return userAgent;
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static final int getVersionCode(Context context) {
        // -1 marks that the package info could not be read.
        int versionCode = -1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    public static final String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            // set version name to "" cause an exception
        }
        return versionName;
    }

    /**
     * Reads the Wi-Fi MAC by running cat on the wlan0 sysfs file and keeping the first line,
     * trimmed. Returns null if the command fails, prints nothing, or the file is unreadable.
     */
    public static String getWlanMac(Context context) {
        String macSerial = null;
        String str = "";
        Process pp = null;
        try {
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // The loop ends after the first non-null line, or when readLine returns null at end of
            // output.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();
                    break;
                }
            }
        } catch (Exception ex) {

        } finally {
            if (pp != null) {
                // Destroying the process in finally frees it whether or not a line was read.
                pp.destroy();
            }
        }
        return macSerial;
    }

    /**
     * Returns the default Bluetooth adapter's address. Any exception, including a null adapter on
     * devices without Bluetooth, yields null.
     */
    public static String getBluetoothMac(Context context) {
        String result = null;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (!adapter.isEnabled()) {
            }

            result = adapter.getAddress();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads the IMEI-style device ID from the telephony service; a SecurityException, such as
     * missing phone permission, yields null.
     */
    public static String getDeviceId(Context context) {
        try {
            return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId();
        } catch (SecurityException e) {
            // API 29 and later refuse it to apps
            return null;
        }
    }

    public static String getSubscriberId(Context context) {
        try {
            return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getSubscriberId();
        } catch (SecurityException e) {
            // API 29 and later refuse it to apps
            return null;
        }
    }

    public static String getSimSerialNumber(Context context) {
        try {
            return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getSimSerialNumber();
        } catch (SecurityException e) {
            // API 29 and later refuse it to apps
            return null;
        }
    }

    /**
     * Walks every network interface and returns the first IPv4 address that is not loopback, in
     * enumeration order. Returns "" if none is found or enumeration throws.
     */
    public static String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Reads a string from the application's manifest meta-data. Returns null when the app has no
     * meta-data bundle or the name is absent; an unknown package name propagates as
     * NameNotFoundException.
     */
    public static String getMetaData(Context ctx, String name) throws PackageManager.NameNotFoundException {
        Bundle metaData = ctx.getPackageManager()
                .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
        return metaData == null ? null : metaData.getString(name);
    }
}
