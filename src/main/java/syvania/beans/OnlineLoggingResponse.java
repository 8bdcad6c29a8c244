/*
 * Adds no fields of its own; everything comes from BaseResponse.
 */
package syvania.beans;

public class OnlineLoggingResponse extends BaseResponse {

}
