package syvania.beans;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base HTTP Request, that sign the command
 */
public class CommonRequest
{
    private static final Logger logger = LoggerFactory.getLogger(CommonRequest.class);

    /**
     * The body is put in unquoted, so it must already be JSON text; the signature is put between
     * quotes.
     */
    private static final String JSON_SIGNED_MESSAGE = "{\"body\":%s,\"signature\": \"%s\"}";

    private String body;
    /**
     * Left out of filtered log output.
     */
    @SkippedField
    @GsonExcluded
    private String signature;

    /**
     * Returns the body
     *
     * @return body.
     */
    public String getBody()
    {
        return body;
    }

    /**
     * Set the body.
     *
     * @param body - object to add to body.
     */
    public void setBody(String body)
    {
        this.body = body;
    }

    /**
     * Set the signature.
     *
     * @param signature.
     */
    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    /**
     * Returns a Json string.
     *
     * @return Json string representing object without sensitive data.
     */
    public String toFilteredJsonString()
    {
        String filteredBody = "";
        try
        {
            Gson gson = new GsonBuilder().setExclusionStrategies(new SkippedFieldForLoggingExclusionStrategy()).create();
            // body is a String, so this yields a quoted JSON string and not an object.
            filteredBody = gson.toJson(body);
        }
        catch (Throwable t)
        {
            logger.error("Cannot serialize object " + body.getClass().getName(), t);
        }
        return filteredBody;
    }

    /**
     * Returns a Json string for object.
     *
     * @return Json string representing object.
     */
    public String toJsonString()
    {
        // Builds the JSON by hand instead of through Gson, so the signature is placed next to the
        // already-serialized body text.
        return String.format(JSON_SIGNED_MESSAGE, this.body, this.signature);
    }

    public String toSplunkFriendlyFilteredJsonString()
    {
        Gson gson = new GsonBuilder().setExclusionStrategies(new SkippedFieldForLoggingExclusionStrategy()).create();
        String json = gson.toJson(this);
        return json.replaceAll("\"([^\"]+)\":", "$1:");
    }


}
