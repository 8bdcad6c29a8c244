/*
 * Fixed set of regional SDK endpoints, each holding a one-character code, a host name, two public
 * key strings and an Android string resource id for its display label. Values are set once by the
 * private constructor and only read back through getters, and getAll hands out the constants in
 * declaration order (US, EU, AU).
 */
package syvania.environment;

import pingidsdk.pingidentity.com.R;

/**
 * Different data centers, and their supported configurations
 */
public enum DataCenter {

    /**
     * Each constant passes its arguments in this order: code, host, primary public key, secondary
     * public key, label resource.
     */
    US('0', "sdk.us.example",
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4OdmgIvPhu2bPCsDRrsy1dAydR0I9Cnhjwy1JDVjljecdIYATQOCvMcHarzsG7Wns5TZxXgSI5aj9YsdFM3f1wZVAxikczR3gKp0mTt82XB0sIr8IWYIKA1C9Gb9XBcrX1LeCOM/zoTn0lrsw/NiFqk6fKmaMTDl2dOZf5uUrAL8ieOb5NomJk+rIWDCNVLW2QsBU7gS9ORU6LYcsC6axq+1cj3wItDBIUOLzZU1hTfsJ9VVaY9AzrD2jYXx7gwcCGFYjPuxDdefik8KdDk7hwANlFD+DhPS031qp9duwAiPMO1ibBlcC3p2USaHtoa7idmZ/XL6l+MrgHrEqDyr5QIDAQAB",
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1jd0Cawm3j95AgLEgWGJoYE4SM2xXxdWF8fcO7rc26yHtmPTFkSOFf9s9Tgx2Y3jAyJVyTIe13Ts7GCpI0FdJwO1GdQr2ZN1m0APfI6p2qFg8gk18ORcT2kUR5VBsMRm6A067buE0Nijrb+8QL9WYr+JsFnNc/mzrABO9E9CIHn0AL5eu9iI0hUqJP2zpVnQwq0mTtQcMWTPrmhudIWJaGh1PMZq/dhn0gxxf6vNK1KVFLVoyWp0Nr/dXTiviq6rUwpAmXXdch47hB7jE7L6OF7wnAWK1MPhU30tSlPrywCRgvhXTQvPMacWcjt8xrBKSL0kBRpd4mdnJhnGFSbplQIDAQAB",
            R.string.data_center_us),
    /**
     * The codes '0', '1' and '2' differ per constant, and no lookup by code exists here, so a new
     * constant needs a code none of the others uses.
     */
    EU('1', "sdk.eu.example",
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA919pyUJKtPelnT1whIHDBC6jfr4kGeuN1635VvbumgfHksF0dnwUxcL/UDiMV1fTuyeurbge6NF5HyJh6NHGJIj1GSMX2LI9DllKHfRLI1RoIyU5p5EoLW+0YhWvd/qfJBNe1lUf5AGRX/eJ8X85eQwvschpmBpM2BLtWkKtmaHHCHuV5qGKNzOEijYNiXw6FuizQjxVY3BrjayuS8WuGtoDguIW++KwX/50U6Ys/Af+MQG92rFYCsv/TI4xRkt9CAL7dtVLt+t2t8foEcp2MmPNmLPNNRHhlRPZDFSpitHftlq/atnt0OUI9m1+7gqrHp21HjwM/FP0bCsOzfGQkwIDAQAB",
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAx4p/Ho2L8KN9j/p16gx9SsBMioE8eJolusd7TP36EaONW2F5UmCyUNdsOXEgAs7gy7SnST6utOTqn5pQdFFiK6J6DjGltYolinWtp+nvFN/X5JMbgoKeu/FNYLy1iyd0e1si+piBDXoHUWuJtORR6Cx1AqdCslPNZMS5jbeY0MdLnWycwoPqaCSDJ1uguDiEhZf1KsADBAZg25a50HCRWOpewqi16Rom7hWowWDhA1NtanaNNjREDfDN35CiOvllVn3+ZJLJxShPYQENKgf5/MQB9J81X9OomSY+kBYpd4F/4DJFPQIW6ltZ/Vfho0e4SVBOhQZ5U8vGHJnaQgP7rQIDAQAB",
            R.string.data_center_eu),
    AU('2', "sdk.au.example",
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArCm/qRtWJcj/Ri4xEiAqlbdSmI9z7nTUHdEWM/XBglrPqYroImPLn593Jt4dQnCZEK3fJ3W0td/WK86Tfaos+DdQNOIAbMySZK4b39/LFFt4uOYNgJnp18WNyjEIqh4EzVxnf2NIN5a3k9WqADz7pSG0uru4/5u3gob6dlJ8nAsjSnySoH3h5x7du1vMmo7L/pWcJXCd3wkc17UwnD9UzZVVbc0ydulDYTpizGcgGncKzj8IO5WPNinMwpC87C9r6fbUyvhLkLuM0yeWOj8erfqw5LLwwAUmbT3QRrQr+GNdwEEObNcmIjhufgvSIvviWqUdnZi7tmG7hoC8NhdW6QIDAQAB",
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxL5RHjsLbHA8fvDrJWebRxotfPLUr46wuaDvm6ldL75jusu8dqmvuyl5dJDVy0MH3OwxOcC58D5aSOOoSuzUDc8u7tzrtPoCtaLiU3fy6SkWJe+J3TZp9CDBW48RKLol+juFUUukgsogUjsdJSKBsKuaNPXN50P2AOWD8yv37XwSStS0jJ7Qz+rAa+RMDqA/u3tJMfpQ00WQIJBFutVZ5jF3vtQL2qYewQUyKnx1S8z4XmePLNRy9hc3/QEpY1d+0gcsI7uNDh+5jbFIcDuigKsNiwa/U7NweONbKpe7WG8LCdC75gJ792gtsCL+NxxfnczxCYdZUk/LCkpOJj7NJwIDAQAB",
            R.string.data_center_aus);


    /**
     * Arguments are stored as given with no validation, so a null host or key is kept and later
     * returned by the getters.
     */
    private DataCenter(char code, String host, String publicKey, String secondaryPublicKey, int stringResId) {
        this.code = code;
        this.publicKey = publicKey;
        this.secondaryPublicKey = secondaryPublicKey;
        this.host = host;
        this.stringResId = stringResId;
    }

    /**
     * Returns all supported data centers
     *
     */
    public static DataCenter[] getAll() {
        // Each call returns a separate array, so a caller that sorts or overwrites entries does
        // not change what other callers see; the constants inside are still shared.
        return values().clone();
    }

    /**
     * Each field is written only by the constructor, and none has a setter.
     */
    private char code;
    private String publicKey;
    private String secondaryPublicKey;
    private String host;
    private int stringResId;

    public String getHost() {
        return host;
    }

    public String getSecondaryPublicKey() {
        return secondaryPublicKey;
    }

    public char getCode() {
        return code;
    }

    /**
     * Resource id from the generated R class; resolve it with a Context, for example through
     * getString, to get the localized label.
     */
    public int getStringResId() {
        return stringResId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Reads the same field as getPublicKey, so the two getters always agree.
     */
    public String getPrimaryPublicKey() {
        return publicKey;
    }

}
