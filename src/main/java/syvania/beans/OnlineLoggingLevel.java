/*
 * Online log severities, which Gson writes by constant name, for example WARN.
 */
package syvania.beans;

public enum OnlineLoggingLevel {
	DEBUG, INFO, WARN, ERROR
}
