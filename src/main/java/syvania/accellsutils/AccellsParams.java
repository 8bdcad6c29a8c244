package syvania.accellsutils;

/**
 * Parameter values the SDK sends to its server.
 */
public class AccellsParams
{
    /**
     * The network the device is connected through, as sent in the meta header.
     */
    public enum NetworkType
    {
        NETWORK_MOBILE("mobile"),
        NETWORK_WIFI("wifi"),
        NETWORK_WIMAX("wimax"),
        NETWORK_OTHER("other");

        private final String value;

        NetworkType(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }
}
