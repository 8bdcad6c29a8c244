/*
 * Gson exclusion rule for logged JSON: it drops SecurityHeader values and every field marked
 * SkippedForLoggingField, writing a debug line for each exclusion.
 */
package syvania.beans;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ExclusionStrategy} for {@link Gson} object used for logging.
 *
 */
public class SkippedFieldForLoggingExclusionStrategy implements ExclusionStrategy {
	private static final Logger logger = LoggerFactory.getLogger(SkippedFieldForLoggingExclusionStrategy.class);
	
	
	 @Override
	    public boolean shouldSkipClass(Class<?> clazz) {
		 boolean skip = false;
		 
		 // Exact class match, so a subclass of SecurityHeader is not excluded.
		 if (SecurityHeader.class == clazz)
		 {
			 logger.debug("Excluding class " + clazz.getName());
			 skip = true;
		 }
	 
	 	return skip;
	}

	@Override
    public boolean shouldSkipField(FieldAttributes f) {
		boolean skipField = false;
		
		// Found through reflection, which works because the annotation is retained at runtime.
		SkippedForLoggingField annotation = f.getAnnotation(SkippedForLoggingField.class);
		
		if  ( annotation != null)
		{
			logger.debug("Excluding field " + f.getName());
			skipField = true;
		}
		
        return skipField;
    }
}
