/*
 * Static helpers for onboarding: error text formatting, validating an id number and mapping it to
 * a DataCenter, and checking for a live network connection.
 */
package syvania.onboard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import syvania.environment.DataCenter;

public class OnboardUtil {

	public static String formatErrorMessage(long errorId, String errorMessage) {
		String message = "";
		// An errorId of 0 means no prefix: (42, "Timeout") gives "[errorId: 42] Timeout", while
		// (0, "Timeout") gives just "Timeout".
		if (errorId != 0) {
			message += String.format("[errorId: %d] ", errorId);
		}
		message += errorMessage;
		return message;
	}

	public static boolean isValidIdNumber(String idNumber) {
		if (idNumber == null){
			return false;
		}
		// Only all-digit strings of 12 or 13 characters pass, and a 13-character id must also
		// start with a character equal to some DataCenter code.
		if (idNumber.length() < 12 || idNumber.length() > 13) {
			return false;
		}
		for (int i = 0; i < idNumber.length(); i++) {
			if (!Character.isDigit(idNumber.charAt(i))) {
				return false;
			}
		}
		if (idNumber.length() == 13) {
			boolean isCodeFound = false;
			for (DataCenter dataCenter : DataCenter.getAll()) {
				if (idNumber.charAt(0) == dataCenter.getCode()) {
					isCodeFound = true;
					break;
				}
			}
			return isCodeFound;
		}
		return true;
	}

	public static DataCenter getCountryByNumber(String idNumber) {
		// Needs a non-null id. 12 characters map to US, and 13 use the first character to pick a
		// data center. An unknown lead character or any other length yields null. Digits are not
		// checked here; isValidIdNumber does that.
		if (idNumber.length() == 12) {
			return DataCenter.US;
		}
		if (idNumber.length() == 13) {
			for (DataCenter dataCenter : DataCenter.getAll()) {
				if (idNumber.charAt(0) == dataCenter.getCode()) {
					return dataCenter;
				}
			}
		}
		return null;
	}

	public static NetworkInfo getConnectedNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Null covers no active network as well as one that is unavailable or not connected, so
		// isNetworkConnected is true only for a connected network.
		if (activeNetwork == null || !activeNetwork.isAvailable()
				|| !activeNetwork.isConnected()) {
			return null;
		}
		return activeNetwork;
	}

	public static boolean isNetworkConnected(Context context) {
		return getConnectedNetworkInfo(context) != null;
	}
}
