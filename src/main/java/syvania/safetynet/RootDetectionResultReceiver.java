/*
 * Forwards a posture and nonce from RootDetectionService to the registered callback on the
 * receiver's handler; results that arrive before setReceiverCallback are dropped.
 */
package syvania.safetynet;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class RootDetectionResultReceiver extends ResultReceiver {

	private ReceiverCallback mReceiverCallback;

	public interface ReceiverCallback {
		public void onReceiveResult(String posture, String nonce);
	}

	public RootDetectionResultReceiver(Handler handler) {
		super(handler);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {

		if (mReceiverCallback != null) {
			// Keys must match those written by RootDetectionService.sendResponseIntent; the result
			// code is ignored.
			String posture = resultData.getString("snposture");
			String nonce = resultData.getString("snnonce");
			mReceiverCallback.onReceiveResult(posture, nonce);
		}
	}

	public void setReceiverCallback(ReceiverCallback receiver) {
		mReceiverCallback = receiver;

	}

}
