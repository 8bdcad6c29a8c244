package syvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.MfaApi;
import stubserver.StubServer;
import syvania.PingID.PIDActionStatus;
import syvania.PingID.PIDActionType;
import syvania.PingID.PIDErrorDomain;
import syvania.fcm.PingIdPushMessagingService;
import syvania.onboard.OnboardingService;
import testsupport.Await;

/**
 * The SDK's jobs against the MFA stand-in server: pairing a device (onboarding) and approving an
 * authentication push. The SDK reaches the stand-in through the run's settings (pom.xml): its
 * data center host goes through the HTTP proxy 127.0.0.1:StubServer.PORT, over plain HTTP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkFlowTest {

    @BeforeClass
    public static void startStandIn() {
        // The provider must exist before the SDK first asks the AndroidKeyStore for a key.
        AndroidKeyStoreStandIn.install();
        StubServer.start();
    }

    @AfterClass
    public static void endSession() {
        // Ends the MFA SDK session after all tests, so its state doesn't carry into later classes.
        com.lansalor.commonaccount.AccountTestSupport.endMfaSdk();
    }

    @Test
    public void pairsTheDeviceAndApprovesAnAuthenticationPush() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Events events = new Events();
        PingID.init(app, "app-id", events, "sender-id");

        // Order matters: the device's payload goes to the server first, and the server's answer is
        // then handed back to the SDK.
        String serverPayload = MfaApi.startPairing(PingID.getInstance().generatePayload());
        PingID.getInstance().setServerPayload(serverPayload);
        // The SDK only asks for a service start; Robolectric doesn't run started services, so the
        // test runs it.
        runStartedOnboarding(app);
        Await.until("the pairing", () -> events.pairing != null);

        assertEquals(PIDActionStatus.SUCCESS, events.pairing);
        assertTrue(PingID.getInstance().isDeviceTrusted());
        String deviceId = MfaApi.deviceIdOf(serverPayload);
        assertTrue(MfaApi.isPaired(deviceId));

        String session = MfaApi.startAuthentication(deviceId, "login");
        Bundle data = new Bundle();
        // The push fields are copied into a Bundle because this RemoteMessage is built from one.
        for (Map.Entry<String, String> entry : MfaApi.takePush().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        // The message goes straight to the SDK's messaging service, as Firebase messaging would
        // deliver it.
        Robolectric.setupService(PingIdPushMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Await.until("the authentication request", () -> events.authenticationRequired != null);
        assertEquals("login", events.authenticationRequired.getString("client_context"));

        PIDUserSelectionObject selection = new PIDUserSelectionObject();
        selection.setPidActionType(PIDActionType.PIDActionTypeApprove);
        // Choosing approve makes the SDK send the decision, which MfaApi then records for the
        // session.
        PingID.getInstance().setAuthenticationUserSelection(selection);
        Await.until("the authentication", () -> events.authentication != null);

        assertEquals(PIDActionStatus.SUCCESS, events.authentication);
        assertEquals("approve", MfaApi.decision(session));
    }

    @Test
    public void anActivationCodeTheServerDoesNotKnowFailsThePairing() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Events events = new Events();
        PingID.init(app, "app-id", events, "sender-id");
        // Generates a payload first, as in a real pairing, though it is never sent.
        PingID.getInstance().generatePayload();

        // The server payload is Base64 of JSON, here carrying an activation code the server never
        // issued.
        String unknownCode = java.util.Base64.getEncoder().encodeToString("{\"activationCode\":\"000000000042\",\"pairingStatus\":1}".getBytes());
        PingID.getInstance().setServerPayload(unknownCode);
        runStartedOnboarding(app);
        Await.until("the pairing", () -> events.pairing != null);

        assertEquals(PIDActionStatus.FAILURE, events.pairing);
        assertEquals(PIDErrorDomain.PIDInternalError, events.pairingError);
        assertFalse(PingID.getInstance().isDeviceTrusted());
    }

    /** Starts the service the SDK asked for, as Android would. */
    private static void runStartedOnboarding(Application app) {
        Intent intent;
        // Skips any other services the SDK started first. assertNotNull makes an empty queue fail
        // the test rather than end the loop with a NullPointerException.
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(intent);
        } while (!OnboardingService.class.getName().equals(intent.getComponent().getClassName()));
        // Creates the service and then delivers one start command, with flags 0 and start id 1.
        Robolectric.buildService(OnboardingService.class, intent).create().startCommand(0, 1);
    }

    private static final class Events implements PingID.PingIdSdkEvents {
        /**
         * volatile, because the SDK may call back on other threads while Await polls from the test
         * thread.
         */
        volatile PIDActionStatus pairing;
        volatile PIDErrorDomain pairingError;
        volatile Bundle authenticationRequired;
        volatile PIDActionStatus authentication;

        @Override public void onPairingProgress(String message) { }
        /**
         * The error is written before the status, so a wait that sees pairing set also sees
         * pairingError.
         */
        @Override public void onPairingCompleted(PIDActionStatus status, PIDErrorDomain error) { pairingError = error; pairing = status; }
        @Override public void didUntrustDevice() { }
        @Override public void onPairingOptionsRequiredWithPasscode(List<String> levels, String answer) { }
        @Override public void onPairingOptionsRequired(List<String> levels, DeviceDetails details) { }
        @Override public void onAuthenticationCompleted(PIDActionStatus status, PIDActionType type, PIDErrorDomain error) { authentication = status; }
        @Override public void onError(Throwable t, String message) { }
        @Override public void onIgnoreDeviceCompleted(PIDActionStatus status, PIDErrorDomain error) { }
        @Override public void onLogsSentToServer(PIDActionStatus status, String supportId) { }
        @Override public void onOneTimePasscodeChanged(String otp) { }
        @Override public void onAuthenticationRequired(Bundle params) { authenticationRequired = params; }
        @Override public void authenticationTokenStatus(Bundle params, PIDErrorDomain error) { }
        @Override public void onServicePayloadReceivedWithStatusDone() { }
        @Override public void onGeneralMessage(String text) { }
        @Override public void onAuthenticationCancelled() { }
        @Override public void onGooglePlayServicesStatusReceived(int errorCode) { }
    }
}
