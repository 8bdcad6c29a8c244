package syvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import syvania.accellsutils.CryptoUtils;
import syvania.accellsutils.OtpGenerator;
import syvania.beans.CommonRequest;
import syvania.communication.CommunicationManager;
import syvania.environment.DataCenter;
import syvania.internal.JwtUtils;
import syvania.onboard.OnboardUtil;

/** The rules the pairing and authentication jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkRulesTest {

    /**
     * Each call makes a fresh 2048-bit pair, so a second call's key never matches device's key,
     * which the rejection checks below rely on.
     */
    private static KeyPair rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    @Test
    public void aSignedBodyVerifiesOnlyWithItsSignersKey() throws Exception {
        KeyPair device = rsa();
        CommonRequest request = new CommonRequest();
        request.setBody("{\"request_type\":\"test_otp\",\"otp\":\"123456\"}");
        String jws = JwtUtils.signRequestBody(request, device.getPrivate());

        JSONObject parsed = new JSONObject(JwtUtils.verifyAndParse(jws, device.getPublic()));
        assertEquals("123456", parsed.getJSONObject("body").getString("otp"));
        assertThrows(InvalidJwtException.class, () -> JwtUtils.verifyAndParse(jws, rsa().getPublic()));
        // A compact JWS is header.payload.signature: this keeps the signed header and payload, dot
        // included, and appends a signature another key made over "{}", so only the signature is
        // wrong.
        String forged = jws.substring(0, jws.lastIndexOf('.') + 1) + JwtUtils.sign("{}", rsa().getPrivate()).split("\\.")[2];
        assertThrows(InvalidJwtException.class, () -> JwtUtils.verifyAndParse(forged, device.getPublic()));
    }

    @Test
    public void passcodesFollowHotp() {
        // RFC 4226, appendix D
        OtpGenerator generator = new OtpGenerator();
        assertEquals("755224", generator.generateOtp("12345678901234567890", 0L, 6));
        assertEquals("287082", generator.generateOtp("12345678901234567890", 1L, 6));
        // Eight digits give 84755224, whose last six digits are the six-digit code above, because
        // both take the same truncated value modulo 10^8 or 10^6.
        assertEquals("84755224", generator.generateOtp("12345678901234567890", 0L, 8));
    }

    @Test
    public void theCounterAndRegistrationIdReachOnlyTheServerKeysHolder() throws Exception {
        KeyPair server = rsa();
        // The counter goes first as ten zero-padded digits (42 gives 0000000042, as the assertion
        // below reads), then the id.
        String plain = CryptoUtils.formatCounter(42) + "registration-id";
        String encrypted = CryptoUtils.encryptAes(server.getPublic().getEncoded(), plain);

        JsonWebEncryption jwe = new JsonWebEncryption();
        jwe.setCompactSerialization(encrypted);
        jwe.setKey(server.getPrivate());
        assertEquals("0000000042registration-id", jwe.getPlaintextString());
    }

    @Test
    public void theActivationCodeChoosesTheDataCenterAndItsHost() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        assertEquals(DataCenter.US, OnboardUtil.getCountryByNumber("123456789012"));
        DataCenter eu = OnboardUtil.getCountryByNumber("1123456789012");
        assertEquals(DataCenter.EU, eu);

        // over http here, as the run sets the SDK's debug setting (pom.xml, syvania.tls)
        assertEquals("http://sdk.eu.example/pingid/mobileLog", new CommunicationManager(app, eu).getConnectionUrl(app, "mobileLog", false));
    }
}
