package syvania.beans;

import java.io.Serializable;

/**
 * Represent the response of server initiated ignore request
 */
public class IgnoreDeviceResponse extends ServerInitiatedRequestResponse implements Serializable {

	/**
	 * Fixed so that serialized forms stay compatible across builds.
	 */
	private static final long serialVersionUID = 7391274281913559283L;
}
