/*
 * Reads device identifiers (IMEI, phone number, SIM serial, Wi‑Fi and Bluetooth MAC addresses) and
 * connectivity state through Android system managers. The Wi‑Fi, telephony and connectivity
 * managers are injected, and the Bluetooth adapter is fetched once in the constructor. getDeviceIP
 * checks Wi‑Fi before mobile data and delegates the address lookup to one of two private paths.
 * checkIsConnectedAvailable turns "no usable network" into a ConnectionNoAvailableException.
 */
package com.aldaria.driver.core.helper;

import android.bluetooth.BluetoothAdapter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.exception.ConnectionNoAvailableException;
import com.aldaria.driver.core.logger.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

@Singleton
public class NetworkHelper {

    @Inject
    Logger logger;

    @Inject
    WifiManager wifiManager;

    @Inject
    TelephonyManager telephonyManager;

    @Inject
    ConnectivityManager connectivityManager;

    /**
     * Can be null on a device without Bluetooth, since getDefaultAdapter returns null there.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Fixed address that both MAC getters report as null, so callers see a single "unknown" value.
     */
    private final String defaultMacAddress = "02:00:00:00:00:00";

    public NetworkHelper() {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public String getIMEI() {
        return telephonyManager.getDeviceId();
    }

    public String getWifiMacAddress() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        if (macAddress.equals(defaultMacAddress))
            macAddress = null;

        return macAddress;
    }

    public String getBluetoothMacAddress() {
        String macAddress = null;
        // The NullPointerException catch covers a null adapter and a null address alike: both are
        // logged and give null.
        try {
            macAddress = bluetoothAdapter.getAddress();
            if (macAddress.equals(defaultMacAddress))
                macAddress = null;
        } catch (NullPointerException e) {
            logger.e("Unable to obtain bluetooth mac address", e);
            macAddress = null;
        }
        return macAddress;
    }

    public String getPhoneNumber() {
        return telephonyManager.getLine1Number();
    }

    public String getSimSerialNumber() {
        return telephonyManager.getSimSerialNumber();
    }

    /**
     * Throws when there is no active network or when the active one is not connected, passing a
     * message key as the second argument.
     */
    public void checkIsConnectedAvailable() throws ConnectionNoAvailableException {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected())
            throw new ConnectionNoAvailableException("No internet connection available.", "General.connect.notConnectAvailable");
    }

    public NetworkInfo getActiveNetworkInfo() throws ConnectionNoAvailableException {
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * When both Wi‑Fi and mobile are connected, the Wi‑Fi address wins. When neither is connected,
     * the result is null.
     */
    public String getDeviceIP() {
        String deviceIP = null;
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED)
            deviceIP = getDeviceIpWifi();
        else if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
            deviceIP = getDeviceIp3G();
        return deviceIP;
    }

    private String getDeviceIpWifi() {
        String deviceIP;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // The Wi‑Fi address comes packed in an int and is turned into dotted IPv4 text here.
        deviceIP = Formatter.formatIpAddress(ipAddress);
        if (deviceIP == null)
            deviceIP = null;
        return deviceIP;
    }

    /**
     * Returns the first non-loopback address of whichever interface the system lists first. It
     * does not filter by interface type or address family, so an IPv6 address can come back. A
     * SocketException is logged and gives null.
     */
    public String getDeviceIp3G() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            logger.e("Error getting NetworkInterfaces", ex);
        }
        return null;
    }
}
