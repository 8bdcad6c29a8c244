/*
 * Wraps an SLF4J logger made for a given class and formats messages with String.format
 * placeholders such as %d and %s before handing them over, so SLF4J's {} placeholders are not
 * used. The debug methods check isDebugEnabled first, so formatting is done only when debug output
 * is on.
 */
package syvania.accellsutils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassLogger
{
    private Logger logger;

    private ClassLogger(Class<?> currentClass)
    {
        this.logger = LoggerFactory.getLogger(currentClass);
    }

    public static ClassLogger forClass(Class<?> currentClass)
    {
        return new ClassLogger(currentClass);
    }

    public void error(String format, Throwable t, Object... formatArgs)
    {
        String msg = formatArgs != null ? (String.format(format, (Object[])formatArgs)) :format;
        logger.error(msg, t);
    }

    public void debug(String format, Throwable t, Object... formatArgs)
    {
        if(logger.isDebugEnabled())
        {
            String msg = formatArgs != null ? (String.format(format, (Object[])formatArgs)) : format;
            logger.debug(msg, t);
        }
    }

    /**
     * With no extra arguments formatArgs is an empty array, not null, so format still goes through
     * String.format and a literal percent sign must be written as %%.
     */
    public void debug(String format, Object... formatArgs)
    {
        if(logger.isDebugEnabled())
        {
            String msg = formatArgs != null ? (String.format(format, (Object[])formatArgs)) : format;
            logger.debug(msg);
        }
    }

    public boolean isDebugEnabled()
    {
        return logger.isDebugEnabled();
    }
}
