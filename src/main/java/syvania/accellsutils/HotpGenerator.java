/*
 * Computes an HOTP-style one-time code. The counter is written as 8 big-endian bytes and HMAC-SHA1
 * is computed over them with localSid as the key. Four bytes chosen by dynamic truncation form a
 * non-negative number, and its value modulo 10^lenOfOtpStr is zero-padded to that length. Any
 * exception inside the main block yields null.
 */
package syvania.accellsutils;

public class HotpGenerator
{
    private static final ClassLogger log = ClassLogger.forClass(HotpGenerator.class);
    private static final long[] DIGITS_POWER = {1L,10L,100L,1000L,10000L,100000L,1000000L,10000000L,100000000L,1000000000L};

    public static String generate(byte[] localSid, long otpCounter, int lenOfOtpStr)
    {
        String otp = null;
        boolean addChecksum = false;

        if (log.isDebugEnabled())
        {
            log.debug("Generate OTP begin");
            log.debug("Input data: real sid length: %d; otp counter: %d; len of OTP string: %d; addChecksum: %b; trancationOffset: %d",
                    localSid.length,
                    otpCounter,
                    lenOfOtpStr,
                    addChecksum,
                    -1);
        }

        try
        {
            byte[] text = new byte[8];
            // Fills the array from the last byte backwards, so counter 1 becomes 00 00 00 00 00 00
            // 00 01.
            for (int j = 7; j >= 0; j--) {
                text[j] = (byte) (otpCounter & 0xffL);

                otpCounter >>= 8;
            }

            if (log.isDebugEnabled())
            {
                String textHex = "";
                for (int j = 0; j < 8; j++)
                    textHex += String.format("%02x ", text[j]);

                log.debug("Input of hmac_sha1: secret(=real SID) length: %d; text (hex): %s", localSid.length, textHex);
            }
            byte[] hmac_sha1 = CryptoUtils.hmacSha1(localSid, text);

            if (log.isDebugEnabled())
            {
                String hmac_sha1_text = "";
                for (int n = 0; n < hmac_sha1.length; n++)
                    hmac_sha1_text += String.format("%02x ", hmac_sha1[n]);
                log.debug("Result of hmac_sha1 (hex): %s", hmac_sha1_text);
            }

            // Dynamic truncation: the low nibble of the last byte selects the offset
            int offset = hmac_sha1[hmac_sha1.length - 1] & 0xF;
            // The top bit of the first byte is masked off so the result is non-negative; bytes 81
            // 02 03 04 give 0x01020304 = 16909060.
            int binary =
                    ((hmac_sha1[offset] & 0x7F) << 24) |
                            ((hmac_sha1[offset + 1] & 0xFF) << 16) |
                            ((hmac_sha1[offset + 2] & 0xFF) << 8) |
                            (hmac_sha1[offset + 3] & 0xFF);
            log.debug("Offset: %d; binary: %d", offset, binary);

            // DIGITS_POWER holds 10^0 through 10^9, so lenOfOtpStr must be 0 to 9; any other value
            // throws inside the try and the method returns null. With length 6, 16909060 % 1000000
            // = 909060.
            int otp_num = (int) ((binary % DIGITS_POWER[lenOfOtpStr]) & 0xFFFFFFFFL);
            log.debug("OTP as int before checksum: %d;", otp_num);

            otp = Integer.toString(otp_num);
            log.debug("OTP as int include checksum: %d;", otp_num);

            // Left-pads with zeros, so 4321 at length 6 becomes 004321.
            while (otp.length() < lenOfOtpStr)
            {
                otp = "0" + otp;
            }
        }
        catch (Exception e)
        {
            log.error("Can't generate OTP value", e);
            // Callers get null instead of an exception and must check for it.
            otp = null;
        }
        log.debug("Generate OTP end");
        return otp;
    }
}
