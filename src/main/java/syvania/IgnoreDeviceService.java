/*
 * Android started service that sends a single ignore-device request and reports the result to the
 * session's event listener. onStartCommand reads the interval count, the unit name and the
 * activation code from the intent extras. It then builds an IgnoreDeviceRequest carrying the
 * current payload's random value, the device fingerprint and an interval string, and enqueues it
 * on a CommunicationManager for a data center chosen from the activation code.
 * IgnoreDeviceCallback maps the server's response status to a listener call and then stops the
 * service. Failures raised while building or sending the request also stop the service right away.
 */
package syvania;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.PingID.PIDActionStatus;
import syvania.PingID.PIDErrorDomain;
import syvania.PingID.PIDIgnoreIntervalUnit;
import syvania.beans.IgnoreDeviceRequest;
import syvania.beans.IgnoreDeviceResponse;
import syvania.communication.CommunicationManager;
import syvania.communication.RequestException;
import syvania.communication.ResponseCallback;
import syvania.environment.DataCenter;
import syvania.internal.DeviceFingerprints;
import syvania.onboard.OnboardUtil;

/**
 * This class is responsible for ignoring this device.
 */
public class IgnoreDeviceService extends Service {
	private static final Logger logger = LoggerFactory.getLogger(IgnoreDeviceService.class);
	/**
	 * Set when the instance is created and used only to log elapsed milliseconds on stop and
	 * destroy.
	 */
	private Date startTime = new Date();

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service works only through startService.
		return null;
	}

	private void finishService() {
		long diff = new Date().getTime() - startTime.getTime();
		logger.info(String.format("class=\"IgnoreDeviceService\",func=\"stopService\", datetime=\"[diff=%d]\"", diff));
		// stopSelf with no start id stops the service even if later start commands are still
		// pending.
		stopSelf();
	}

	@Override
	public void onCreate() {
		logger.info("IgnoreDeviceService onCreate");
	}

	@Override
	public void onDestroy() {
		long diff = new Date().getTime() - startTime.getTime();
		logger.info(String.format("class=\"IgnoreDeviceService\",func=\"onDestroy\",datetime=\"[diff=%d]\"", diff));
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.info("class=\"IgnoreDeviceService\",func=\"onStartCommand\"");
		// The system can restart a service with a null intent. The default start mode returned
		// below is sticky, so a null intent here ends the service without sending anything.
		if (intent == null) {
			finishService();
			return START_NOT_STICKY;
		}
		// Assumes the intent has extras; missing extras throw here, outside the
		// try block.
		int ignoreIntervalNum = intent.getExtras().getInt("EXTRA_INTERVAL");
		String ignoreIntervalType = intent.getExtras().getString("EXTRA_INTERVAL_TYPE");
		// valueOf throws if the extra is null or names no constant. Like the other extra reads,
		// this sits outside the try, so neither the listener nor finishService is reached.
		PIDIgnoreIntervalUnit ignoreIntervalUnit = PIDIgnoreIntervalUnit.valueOf(ignoreIntervalType);
		String activationCode = intent.getExtras().getString("EXTRA_ACTIVATION_CODE");

		logger.info("class=\"IgnoreDeviceService\",func=\"ignoreDevice\",flow=\"IGNORE_DEVICE\"");
		try {
			IgnoreDeviceRequest request = new IgnoreDeviceRequest();
			request.setActivationCode(activationCode);

			ClientPayload clientPayload = SdkSession.getInstance().getCurrentPayload();
			// With no current payload, the request goes out without a random value.
			if (clientPayload != null) {
				request.setRandom(clientPayload.getRandom());
			}
			request.setDeviceFp(DeviceFingerprints.getDeviceFingerprint(getApplicationContext()));
			String interval = new String();
			// The count comes first, then the unit's letter, for example 3 followed by the letter
			// of the chosen unit.
			interval = String.valueOf(ignoreIntervalNum) + ignoreIntervalUnit.getLetter();

			request.setInterval(interval);
			IgnoreDeviceCallback callback = new IgnoreDeviceCallback(getApplicationContext());
			// The data center is derived from the activation code; a null code falls back to
			// DataCenter.US.
			DataCenter dc = activationCode != null ? OnboardUtil.getCountryByNumber(activationCode) : DataCenter.US;
			// The request is asynchronous, so the service keeps running after this method returns;
			// the callback calls finishService once a response or error arrives.
			new CommunicationManager(getApplicationContext(), dc)
					.enqueueRequest(getApplicationContext(), false, false, request, new IgnoreDeviceResponseToken(this),
							callback);

		} catch (RequestException requestException) {
			// Send failures of this type are reported to the listener as a network error before
			// the service stops.
			logger.error(String.format("flow=\"IGNORE_DEVICE\",result=\"failed\",eMsg=\"%s\",exceptionType=\"NetworkException\"",
							requestException.getMessage()), requestException);
			SdkSession.getInstance().getEventListener().onIgnoreDeviceCompleted(PIDActionStatus.FAILURE,
							PIDErrorDomain.PIDNetworkError);
			finishService();
		} catch (Throwable t) {
			// Any other failure is only logged. The listener is not notified, unlike in the
			// RequestException branch.
			logger.error("flow=\"IGNORE_DEVICE\",result=\"failed\",eMsg=\"%s\",exceptionType=\"Throwable\"", t);
			finishService();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * An inner (non-static) class, so it can call the enclosing service's finishService.
	 */
	private class IgnoreDeviceCallback extends ResponseCallback<IgnoreDeviceResponse> {

		public IgnoreDeviceCallback(Context context) {
			super(context);
		}

		@Override
		public void onStatusError(final int statusCode) {
			// An HTTP status error is reported as a network failure whatever the status code was.
			SdkSession.getInstance().getEventListener().onIgnoreDeviceCompleted(PIDActionStatus.FAILURE,
							PIDErrorDomain.PIDNetworkError);
			finishService();
		}

		@Override
		public void onRequestError(final Throwable t) {
			SdkSession.getInstance().getEventListener().onIgnoreDeviceCompleted(PIDActionStatus.FAILURE,
							PIDErrorDomain.PIDNetworkError);
			finishService();
		}

		@Override
		protected void handleResponse(final IgnoreDeviceResponse response) {
			try {
				// The status codes are checked in turn. 0 is success, -27 marks the app disabled,
				// -21 wipes local data, and any other value is a generic internal failure.
				switch (response.getResponseStatus()) {
				case 0: // RESPONSE_STATUS_OK
					logger.info("flow=\"IGNORE_DEVICE\",result=\"success\",ResponseStatus=\"RESPONSE_STATUS_OK\"");
					// The stored disabled flag is cleared only if it is currently set, so a
					// successful ignore re-enables an app previously marked disabled.
					if (SdkSession.getInstance().getLocalStorage().isAppDisabled(getContext())) {
						SdkSession.getInstance().getLocalStorage().setAppDisabled(getContext(), false);
					}
					SdkSession.getInstance().getEventListener().onIgnoreDeviceCompleted(PIDActionStatus.SUCCESS, null);
					break;
				case -27: // RESPONSE_ERR_APPLICATION_DISABLED
					logger.info("flow=\"IGNORE_DEVICE\",result=\"failure\",ResponseStatus=\"RESPONSE_ERR_APPLICATION_DISABLED\"");
					SdkSession.getInstance().getLocalStorage().setAppDisabled(getContext(), true);
					SdkSession.getInstance().getEventListener().onIgnoreDeviceCompleted(PIDActionStatus.FAILURE,
									PIDErrorDomain.PIDErrorAppDisabled);
					break;
				case -21: // RESPONSE_ERR_DEVICE_DEACTIVATED
					logger.info(String.format(
									"flow=\"IGNORE_DEVICE\", result=\"failure\", message=\"RESPONSE_ERR_DEVICE_DEACTIVATED\",status=\"%s\"",
									response.getResponseStatus()));
					// The order matters: the listener first learns the device is untrusted, then
					// local storage is cleared, and only then is the failure reported.
					SdkSession.getInstance().getEventListener().didUntrustDevice();
					SdkSession.getInstance().removeLocalData();
					SdkSession.getInstance().getEventListener().onIgnoreDeviceCompleted(PIDActionStatus.FAILURE,
									PIDErrorDomain.PIDInternalError);
					break;
				default:
					logger.info(String.format("flow=\"IGNORE_DEVICE\",result=\"failure\",ResponseStatus=\"%s\"",
							response.getResponseStatus()));
					SdkSession.getInstance().getEventListener().onIgnoreDeviceCompleted(
							PIDActionStatus.FAILURE,
							PIDErrorDomain.PIDInternalError);
				}
				
			} catch (Throwable t) {
				// Exceptions thrown by a listener inside the switch land here too, so the listener
				// may then receive a second, failure callback.
				logger.error(
						"flow=\"IGNORE_DEVICE\",result=\"failed\",eMsg=\"Error in IgnoreDeviceCallback_handleSuccess : %s\",exceptionType=\"Throwable\"",
						t);
				SdkSession.getInstance().getEventListener().onIgnoreDeviceCompleted(PIDActionStatus.FAILURE,
						PIDErrorDomain.PIDInternalError);
			} finally {
				// Runs after every outcome of handleResponse, so the service always stops once a
				// parsed response has been handled.
				finishService();
			}
		}
	}
}
