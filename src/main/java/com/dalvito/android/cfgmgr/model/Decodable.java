package com.dalvito.android.cfgmgr.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of the configuration that fills itself from its JSON object.
 */
public abstract class Decodable {

    public abstract void decode(JSONObject json) throws JSONException;

    /**
     * A null array gives null; an entry that is not a number gives 0.
     */
    protected int[] jsonArrayToInt(JSONArray array) {
        if (array == null) {
            return null;
        }
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }
}
