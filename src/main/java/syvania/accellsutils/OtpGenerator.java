/*
 * Encodes a string secret as UTF-8 and passes it to HotpGenerator.generate; any exception,
 * including unboxing a null counter, is logged and null is returned.
 */
package syvania.accellsutils;

public class OtpGenerator
{
    private static final ClassLogger log = ClassLogger.forClass(OtpGenerator.class);

    public OtpGenerator()
    {
    }

    public String generateOtp(String secret, Long counter, int otpLength)
    {
        String otp = null;
        try
        {
            byte[] bytes = secret.getBytes("UTF-8");
            otp = HotpGenerator.generate(bytes, counter, otpLength);
        }
        catch (Exception ex)
        {
            log.error("Can not create OTP", ex);
        }
        return otp;
    }
}
