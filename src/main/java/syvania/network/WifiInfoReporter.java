/*
 * Writes a brace-wrapped text summary of Wi-Fi state into a caller's StringBuilder. When the
 * stored NetworkInfo says Wi-Fi is the active type, it appends the current connection's SSID,
 * hidden flag, the wlan0 MAC from getMacAddress, RSSI, IP and link speed. Whatever the active
 * type, it then appends the last scan results as SSID and level pairs, read only when
 * ACCESS_FINE_LOCATION is granted.
 */
package syvania.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.core.app.ActivityCompat;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.SdkSession;

public class WifiInfoReporter {

	private static final Logger log = LoggerFactory.getLogger(WifiInfoReporter.class);
	private WifiManager wifiManager;
	private NetworkInfo networkInfo;
	private Context context;

	public WifiInfoReporter(Context applicationContext, NetworkInfo networkInfo) {
		this.wifiManager = (WifiManager) applicationContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		this.networkInfo = networkInfo;
		this.context = applicationContext;
	}

	/**
	 * With no active Wi-Fi and no location permission the output is "{we: []}".
	 */
	public void appendWifiInfo(StringBuilder sb) {

		sb.append("{");

		if (networkInfo != null && ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {

			sb.append("a: w, ");

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				sb.append("wd:{");
				sb.append("{");
				String ssid = wifiInfo.getSSID();

				// The SSID is appended as WifiInfo returns it; unlike the MAC and the scan-result
				// SSIDs, no quotes are added here.
				sb.append("ssid:").append(ssid).append(",");

				sb.append("hssid:").append(wifiInfo.getHiddenSSID()).append(",");
				sb.append("mac:").append("\"").append(getMacAddress()).append("\"").append(",");

				sb.append("rssi:").append(wifiInfo.getRssi()).append(",");
				// getIpAddress returns an int, so the address is written as one decimal number,
				// not in dotted form.
				sb.append("ip:").append(wifiInfo.getIpAddress()).append(",");
				sb.append("ls:").append(wifiInfo.getLinkSpeed());
				sb.append("}");
				sb.append("},");
			}
		}

		sb.append("we: [");
		List<ScanResult> results = null;
		// Any exception from the scan is logged and leaves results null, so the section stays "we:
		// []".
		try {
			if (ActivityCompat.checkSelfPermission(SdkSession.getInstance().getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				results = wifiManager.getScanResults();
			} else {
				log.info("Cannot retrieve Wifi information due to lack of permission ACCESS_FINE_LOCATION");
			}
		} catch (Exception e) {
			log.error(String.format("message=\"wifiManager.getScanResults() resulted in an exception : %s \"", e.getMessage()), e);
		}

		if (results != null) {
			for (ScanResult result : results) {
				sb.append("{");
				sb.append("ssid:").append("\"").append(result.SSID).append("\"").append(",");
				sb.append("l:").append(result.level);
				sb.append("}");
				// Every entry is followed by a comma, the last one included.
				sb.append(",");
			}
		}
		sb.append("]");

		sb.append("}");
	}

	/**
	 * Finds the interface named wlan0, ignoring case, and formats its hardware address as
	 * colon-separated lowercase hex without zero padding, so bytes 0x02 and 0x0A give "2:a".
	 * Returns an empty string when there is no such interface, no hardware address, or any
	 * exception.
	 */
	private String getMacAddress() {
		String wifiMacLoc = "";
		try {

			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						break;
					}
					StringBuilder macBuilder = new StringBuilder();
					for (byte b : macBytes) {
						macBuilder.append(Integer.toHexString(b & 0xFF) + ":");
					}
					// Guards a zero-length address, where there is no trailing colon to delete.
					if (macBuilder.length() > 0) {
						macBuilder.deleteCharAt(macBuilder.length() - 1);
					}
					wifiMacLoc = macBuilder.toString();
					break;
				}

			}
		} catch (Exception e) {
			log.error("message=\"Cannot retrieve WifiMACAddress\"");
		}

		return wifiMacLoc;
	}

}
