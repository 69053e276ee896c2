package com.samsung.vvm.carrier.tmo.volte.cmstore;

import org.json.JSONException;
import org.json.JSONObject;

/** An interface which allows a message to be parsed from and converted to its JSON representation. */
public interface DataModel {
    String KEY_ACTION = "action";
    /**
     * Malformed input surfaces as a JSONException to the caller.
     */
    void parseJSON(String jsonString) throws JSONException;
    JSONObject toJSON();
}
