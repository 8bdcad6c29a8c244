/*
 * Gson exclusion rule that drops any field annotated SkippedField and never skips a whole class.
 */
package syvania.beans;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class SkippedFieldExclusionStrategy implements ExclusionStrategy
{
	@Override
	public boolean shouldSkipField(FieldAttributes fieldAttributes) 
	{
		SkippedField annotation = fieldAttributes.getAnnotation(SkippedField.class);
		
		// Only the annotation's presence counts; it has no members to inspect.
		if (annotation != null) return true;
		
		return false;
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) 
	{
	    return false;
	}
}
