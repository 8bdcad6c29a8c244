/*
 * Runtime-retained field marker that SkippedFieldForLoggingExclusionStrategy uses to keep a field
 * out of logged JSON.
 */
package syvania.beans;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SkippedForLoggingField {

}
