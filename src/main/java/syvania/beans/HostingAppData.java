/*
 * Holds hosting-app values deserialized by Gson (timeouts, client context, token status and one or
 * more users) and turns them into an Android Bundle with toBundle. Each non-null scalar is copied
 * under its JSON key. The user and users values are turned into JSON text through Gson and
 * org.json, so the Bundle holds only strings.
 */
package syvania.beans;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostingAppData
{
    /**
     * Non-static inner class mapped from the user and users JSON objects; it has getters only, so
     * its values come from deserialization.
     */
    class User
    {
        @SerializedName("firstName")
        private String firstName;

        @SerializedName("lastName")
        private String lastName;

        @SerializedName("status")
        private String status;

        @SerializedName("username")
        private String username;

        public String getFirstName()
        {
            return firstName;
        }

        public String getLastName()
        {
            return lastName;
        }

        public String getStatus()
        {
            return status;
        }

        public String getUsername()
        {
            return username;
        }
    }

    @SerializedName("authentication_token_status")
    private String authenticationTokenStatus;

    @SerializedName("client_context")
    private String clientContext;

    @SerializedName("current_timeout")
    private String currentTimeout;

    @SerializedName("critical_timeout")
    private String criticalTimeout;

    @SerializedName("max_timeout")
    private String maxTimeout;

    /**
     * Private getters like this one are read only by toBundle within this class.
     */
    private String getAuthenticationTokenStatus()
    {
        return authenticationTokenStatus;
    }

    public String getClientContext()
    {
        return clientContext;
    }

    private String getCriticalTimeout()
    {
        return criticalTimeout;
    }

    private String getCurrentTimeout()
    {
        return currentTimeout;
    }

    private String getMaxTimeout()
    {
        return maxTimeout;
    }

    @SerializedName("user")
    private User user;

    private User[] getUsers()
    {
        return users;
    }

    @SerializedName("users")
    private User[] users;

    public void setClientContext(String clientContext)
    {
        this.clientContext = clientContext;
    }

    public void setCriticalTimeout(String criticalTimeout)
    {
        this.criticalTimeout = criticalTimeout;
    }

    public void setCurrentTimeout(String currentTimeout)
    {
        this.currentTimeout = currentTimeout;
    }

    public void setMaxTimeout(String maxTimeout)
    {
        this.maxTimeout = maxTimeout;
    }

    /**
     * Keys are added only for non-null values, so an object with only max_timeout set yields a
     * Bundle with that one key. When users is non-null but empty, the string [] is still stored
     * under users.
     */
    public Bundle toBundle()
    {
        Bundle bundle = new Bundle();
        if (getCriticalTimeout() != null)
        {
            bundle.putString("critical_timeout", getCriticalTimeout());
        }

        if (getMaxTimeout() != null)
        {
            bundle.putString("max_timeout", getMaxTimeout());
        }

        if (getCurrentTimeout() != null)
        {
            bundle.putString("current_timeout", getCurrentTimeout());
        }

        if (getClientContext() != null)
        {
            bundle.putString("client_context", getClientContext());
        }

        if (getAuthenticationTokenStatus() != null)
        {
            bundle.putString("authentication_token_status", getAuthenticationTokenStatus());
        }

        if (getUser() != null)
        {
            JSONObject userJson = userToJson(getUser());
            if (userJson != null)
            {
                bundle.putString("user", userJson.toString());
            }
        }

        if (getUsers() != null)
        {
            JSONArray usersJson = new JSONArray();
            // Gson turns a null array element into the text null, which JSONObject rejects;
            // userToJson then returns null and the element is skipped.
            for (User user : getUsers())
            {
                JSONObject userJson = userToJson(user);
                if (userJson != null)
                {
                    usersJson.put(userJson);
                }
            }
            bundle.putString("users", usersJson.toString());
        }

        return bundle;
    }


    /**
     * Gson omits null fields by default, so a User with only username set becomes
     * {"username":...}. A JSONException is printed and turned into a null result, which both
     * callers check.
     */
    private JSONObject userToJson(User user)
    {
        Gson gson = new GsonBuilder().create();
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject(gson.toJson(user));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public User getUser()
    {
        return user;
    }

}
