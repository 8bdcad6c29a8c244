package syvania.beans;

/**
 * This is a marker interface.
 *
 */
public interface Response 
{

}
