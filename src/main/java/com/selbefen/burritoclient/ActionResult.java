/*
 * Holds the decoded response envelope of one API call: the status, the typed data payload, a
 * session id, the raw error JSON and a logout marker read from the client.logout key. The helpers
 * turn the error object, whose top-level key varies, into a list or a map, and compare the status
 * with the OK constant.
 */
package com.selbefen.burritoclient;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActionResult<T> implements Serializable{
    private static final long serialVersionUID = 954917687361229347L;

    public String status;
    public T data;
    public String sid;
    public JsonObject errors;
    //used to log user out
    @SerializedName("client.logout")
    public String client_logout;

    public boolean shouldLogoutClient() {
        return client_logout != null && !client_logout.isEmpty();
    }

    /**
     * Parses errors as key to string list and returns only the list under the first key, so
     * {"email":["invalid"]} gives ["invalid"]. Missing errors, an empty object or errors that fail
     * to parse give an empty list.
     */
    public List<String> getErrorsAsList() {
        if (errors != null) {
            Type mapType = new TypeToken<Map<String, List<String>>>() {
            }.getType();
            try {
                //get first key, the key is dynamic
                Map<String, ArrayList<String>> resultMap = GsonSingleton.GSON.fromJson(errors.toString(), mapType);
                Iterator<String> iterator = resultMap.keySet().iterator();
                if (iterator.hasNext()) {
                    return resultMap.get(iterator.next());
                }
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Uses the same first-key rule, but each value must be an object of string fields, so
     * {"address":{"zip":"required"}} gives {zip=required}.
     */
    public HashMap<String, String> getErrorsAsMap() {
        if (errors != null) {
            Type mapType = new TypeToken<Map<String, HashMap<String, String>>>() {
            }.getType();
            try {
                //get first key, the key is dynamic
                Map<String, HashMap<String, String>> resultMap = GsonSingleton.GSON.fromJson(errors.toString(), mapType);
                Iterator<String> iterator = resultMap.keySet().iterator();
                if (iterator.hasNext()) {
                    return resultMap.get(iterator.next());
                }
            } catch (Exception e) {
                return new HashMap<>();
            }
        }
        return new HashMap<>();
    }

    public boolean statusOK() {
        return Eat24API.STATUS_OK.equals(status);
    }
}
