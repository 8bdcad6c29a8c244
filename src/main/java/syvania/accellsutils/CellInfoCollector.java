package syvania.accellsutils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * Asks the modem for fresh cell information when the SDK starts, so that the cell information sent
 * with each request (see CellInfoReporter) is current. Needs the fine location permission;
 * without it nothing is asked.
 */
public class CellInfoCollector
{
    private static final ClassLogger log = ClassLogger.forClass(CellInfoCollector.class);

    public CellInfoCollector(Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null)
        {
            return;
        }
        try
        {
            telephonyManager.requestCellInfoUpdate(Executors.newSingleThreadExecutor(), new TelephonyManager.CellInfoCallback()
            {
                @Override
                public void onCellInfo(List<CellInfo> cellInfo)
                {
                    log.debug("cell info updated: %d cells", cellInfo.size());
                }
            });
        }
        catch (SecurityException e)
        {
            log.error("cannot request a cell info update", e);
        }
    }
}
