package com.dalvito.android.cfgmgr.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the configuration's "features" object, e.g.
 * {"url": "...", "disabled": true, "disabledMessage": "...", "baseUrl": "..."}.
 * Every key of the entry can be read as text with getValueForKey.
 */
public class Feature extends Decodable {

    private String url;
    private boolean disabled;
    private String disabledMessage;
    private JSONObject values;

    @Override
    public void decode(JSONObject json) throws JSONException {
        url = json.optString("url", null);
        disabled = json.optBoolean("disabled", false);
        disabledMessage = json.optString("disabledMessage", null);
        values = json;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getDisabledMessage() {
        return disabledMessage;
    }

    /**
     * Null when the entry has no such key.
     */
    public String getValueForKey(String key) {
        return values == null ? null : values.optString(key, null);
    }
}
