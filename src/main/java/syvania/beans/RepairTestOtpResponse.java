/*
 * Adds nothing to BaseResponse beyond supporting Java serialization.
 */
package syvania.beans;

import java.io.Serializable;

public class RepairTestOtpResponse extends BaseResponse implements Serializable {

}
