package syvania.beans;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base HTTP response
 */
public class CommonResponse<T extends Response>
{
    private static final Logger logger = LoggerFactory.getLogger(CommonResponse.class);
    private T body;
    /**
     * Dropped from filtered log output.
     */
    @SkippedField
    private String signature;

    /**
     * Returns the body.
     *
     * @return body
     */
    public T getBody()
    {
        return body;
    }

    /**
     * Returns the signature.
     *
     * @return signature
     */
    public String getSignature()
    {
        return signature;
    }

    /**
     * Set the body.
     *
     * @param body - object to add to body.
     */
    public void setBody(T body)
    {
        this.body = body;
    }

    /**
     * Set the signature.
     *
     * @param signature
     */
    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    /**
     * Returns a Json string when the sensitive fields are skipped.
     *
     * @return Json string representing object.
     *
     */
    public String toFilteredJsonString()
    {
        String filteredBody = "";
        try
        {
            // HTML escaping is off and output is pretty-printed, for readable logs.
            Gson gson = new GsonBuilder().setExclusionStrategies(new SkippedFieldForLoggingExclusionStrategy()).disableHtmlEscaping().setPrettyPrinting().create();
            filteredBody = gson.toJson(this.body);
        }
        catch (Throwable t)
        {
            // body is null here when serialization failed on a null body, so getClass() would
            // throw.
            logger.error("Cannot serialize object " + body.getClass().getName(), t);
        }
        return filteredBody;
    }

    public String toSplunkFriendlyFilteredJsonString()
    {
        Gson gson = new GsonBuilder().setExclusionStrategies(new SkippedFieldForLoggingExclusionStrategy()).create();
        String json = gson.toJson(this);
        return json.replaceAll("\"([^\"]+)\":", "$1:");
    }


}
