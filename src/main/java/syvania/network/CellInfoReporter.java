/*
 * Writes a brace-wrapped, loosely key:value text summary of the device's cellular state into a
 * caller's StringBuilder. The constructor keeps the TelephonyManager and an optional NetworkInfo;
 * appendCellInfo then appends, in order, a mobile-active marker, the phone type, the serving cell
 * location and the list of observed cells. The last two sections are filled only when
 * ACCESS_FINE_LOCATION is granted to the SdkSession application; otherwise an info line is logged
 * and the section is left out or empty.
 */
package syvania.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import androidx.core.content.ContextCompat;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.SdkSession;

public class CellInfoReporter {

	private static final Logger log = LoggerFactory.getLogger(CellInfoReporter.class);
	private TelephonyManager telephonyManager;
	/**
	 * May be null, in which case the mobile marker is never written.
	 */
	private NetworkInfo networkInfo;

	public CellInfoReporter(Context applicationContext, NetworkInfo networkInfo) {
		this.telephonyManager = (TelephonyManager)applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
		this.networkInfo = networkInfo;
	}

	/**
	 * Appends to sb without clearing it, so the caller places any separators around the block. For
	 * a GSM phone, not on mobile data and without location permission, the output is "{pT:
	 * GSM,ncs: {}}".
	 */
	public void appendCellInfo(StringBuilder sb) {
		sb.append("{");

		// Only the legacy network type is compared; null info or any non-mobile type writes
		// nothing here.
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			sb.append("a: m, ");
		}

		//phone type
		String phoneType = "N/A";
		// Any phone type outside these four cases keeps "N/A".
		switch(telephonyManager.getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_NONE:
				phoneType = "NONE";
				break;
			case TelephonyManager.PHONE_TYPE_GSM:
				phoneType = "GSM";
				break;
			case TelephonyManager.PHONE_TYPE_CDMA:
				phoneType = "CDMA";
				break;
			case TelephonyManager.PHONE_TYPE_SIP:
				phoneType = "SIP";
				break;
		}
		sb.append("pT: " + phoneType +",");

		// The permission is checked against the SdkSession application, not the context given to
		// the constructor.
		int permissionCheck = ContextCompat.checkSelfPermission(SdkSession.getInstance().getApplication(), Manifest.permission.ACCESS_FINE_LOCATION);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			CellLocation cellLocation = telephonyManager.getCellLocation();
			if (cellLocation != null) {
				sb.append("loc:{");
				if (cellLocation instanceof CdmaCellLocation) {
					CdmaCellLocation cdmaLoc = (CdmaCellLocation) cellLocation;
					sb.append("t:cdma,");
					sb.append("bsi:").append(cdmaLoc.getBaseStationId()).append(",");
					sb.append("ni:").append(cdmaLoc.getNetworkId()).append(",");
					sb.append("si:").append(cdmaLoc.getSystemId()).append(",");
					sb.append("lat:").append(cdmaLoc.getBaseStationLatitude()).append(",");
					sb.append("long:").append(cdmaLoc.getBaseStationLongitude()).append(",");
					sb.append("},");
				}
				else if (cellLocation instanceof GsmCellLocation) {
					GsmCellLocation gsmLoc = (GsmCellLocation) cellLocation;
					sb.append("t:gsm,");
					sb.append("cid:").append(gsmLoc.getCid()).append(",");
					sb.append("lac:").append(gsmLoc.getLac()).append(",");
				}
				// Written for any non-null location, so a location of neither subtype yields
				// "loc:{},".
				sb.append("},");
			}
		}
		else
			log.info("message=\"No ACCESS_FINE_LOCATION permission, cannot get cell location info\"");

		sb.append("ncs: {");
		if (ContextCompat.checkSelfPermission(SdkSession.getInstance().getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
			// A null list leaves "ncs: {}", while any non-null list, even an empty one, writes a
			// leading comma, giving "ncs: {,}" when empty.
			if (cellInfoList != null) {
				sb.append(",");
				// Each entry's type marker ends in a comma and its fields end in semicolons;
				// nothing else separates one cell from the next.
				for (CellInfo cellInfo : cellInfoList) {
					if (cellInfo instanceof CellInfoGsm) {
						sb.append("nT:GSM,");
						sb.append("cid:").append(((CellInfoGsm) cellInfo).getCellIdentity().getCid()).append(";");
						// A LAC of 0 is left out; the same rule applies to WCDMA and TD-SCDMA
						// below.
						if (((CellInfoGsm) cellInfo).getCellIdentity().getLac() != 0)
							sb.append("lac:").append(((CellInfoGsm) cellInfo).getCellIdentity().getLac()).append(";");
					} else if (cellInfo instanceof CellInfoCdma) {
						sb.append("nT:CDMA,");
						// CDMA cells report only signal dBm, and LTE cells only cell identity and
						// signal level.
						sb.append("dbm:").append(((CellInfoCdma) cellInfo).getCellSignalStrength().getCdmaDbm()).append(";");
					} else if (cellInfo instanceof CellInfoLte) {
						sb.append("nT:LTE,");
						sb.append("ci:").append(((CellInfoLte) cellInfo).getCellIdentity().getCi()).append(";");
						sb.append("lvl:").append(((CellInfoLte) cellInfo).getCellSignalStrength().getLevel()).append(";");
					} else if (cellInfo instanceof CellInfoWcdma) {
						sb.append("nT:WCDMA,");
						sb.append("cid:").append(((CellInfoWcdma) cellInfo).getCellIdentity().getCid()).append(";");
						if (((CellInfoWcdma) cellInfo).getCellIdentity().getLac() != 0)
							sb.append("lac:").append(((CellInfoWcdma) cellInfo).getCellIdentity().getLac()).append(";");
					} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
						if (cellInfo instanceof CellInfoNr) {
							sb.append("nT:NR,");
							sb.append("dbm:").append(((CellInfoNr) cellInfo).getCellSignalStrength().getDbm()).append(";");
						} else if (cellInfo instanceof CellInfoTdscdma) {
							sb.append("nT:TDSCDMA,");
							sb.append("cid:").append(((CellInfoTdscdma) cellInfo).getCellIdentity().getCid()).append(";");
							if (((CellInfoTdscdma) cellInfo).getCellIdentity().getLac() != 0)
								sb.append("lac:").append(((CellInfoTdscdma) cellInfo).getCellIdentity().getLac()).append(";");
						}
					}
				}
			}
		}
		else
			log.info("message=\"No ACCESS_FINE_LOCATION permission, cannot get cell info\"");
		sb.append("}");

		sb.append("}");
	}

}
