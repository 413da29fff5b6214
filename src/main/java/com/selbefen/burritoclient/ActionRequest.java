/*
 * Collects the method name and parameters for one API action, and seeds each request with the
 * current session id and the configured extra parameters. It then exposes the parameters as a
 * string map, a Gson JSON string and an MD5 digest, all read from the same insertion-ordered map.
 */
package com.selbefen.burritoclient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActionRequest {
    private String method;
    private Map<String, Object> parameters = new LinkedHashMap<>();

    public ActionRequest(String method) {
        setMethod(method);

        // sid is put before the extras, so an extra parameter or a later addParameter with key sid
        // overwrites it but keeps its first position.
        if (Eat24API.currentSid != null) {
            parameters.put("sid", Eat24API.currentSid);
        }

        parameters.putAll(BurritoRequest.getExtraParameters());
    }

    private void setMethod(String _method) {
        method = _method;
    }

    /**
     * Putting a key that already exists replaces its value and keeps its original place in the
     * order.
     */
    public ActionRequest addParameter(String key, Object value) {
        parameters.put(key, value);
        return this;
    }

    public Map<String,String> getParameterMap() {
        Map<String, String> stringMap = new LinkedHashMap<>();
        for (Map.Entry<String, Object> stringObjectEntry : parameters.entrySet()) {
            // Null values are left out, as Gson leaves them out of getJsonparams.
            if (stringObjectEntry.getValue() != null) {
                stringMap.put(stringObjectEntry.getKey(), stringObjectEntry.getValue().toString());
            }
        }
        return stringMap;
    }

    public String getJsonparams() {
        try {
            return GsonSingleton.GSON.toJson(parameters);
        } catch (Exception e) {
            // Any serialization failure gives an empty string instead of an exception.
            return "";
        }
    }

    public String getMethod() {
        return method;
    }

    /**
     * Joins the method and the toString of each non-null value, without keys and in insertion
     * order, so method "getMenu" with values 5 and "x" hashes "getMenu5x". The MD5 digest becomes
     * lowercase hex with two digits per byte, which is 32 characters. The result is "" if MD5 is
     * unavailable.
     */
    public String getHash() {
        String hash = "";
        String digestInput = method;
        for (Object value: parameters.values()){
            if(value != null){
                digestInput += value.toString();
            }
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(digestInput.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            hash = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }
}
