/*
 * Contract for a request: its type name plus full and filtered JSON forms.
 */
package syvania.beans;

public interface Request 
{
	public String getRequestType();
	
	public String toFilteredJsonString();
	
	public String toJsonString();
}
