package syvania.beans;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Skips the fields marked {@link GsonExcluded}.
 */
public class GsonExclusionStrategy implements ExclusionStrategy
{
	@Override
	public boolean shouldSkipField(FieldAttributes fieldAttributes)
	{
		return fieldAttributes.getAnnotation(GsonExcluded.class) != null;
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz)
	{
		// Never skips a whole class; only fields marked GsonExcluded are left out.
		return false;
	}
}
