/*
 * Holds remote configuration decoded from a JSON object: timeouts, refresh interval, inactivity
 * threshold, URLs, an initial dialog mode, feature positions and a map of named features. decode
 * fills the fields, falling back to defaults or earlier values for missing keys, and builds the
 * feature map, choosing a Feature subclass for known keys. Lookups that miss are reported to the
 * ErrorHandler, which must be set through setErrorHandler before such lookups. add relies on a
 * prior decode, since it decodes extra features from the features JSON kept by decode.
 */
package com.dalvito.android.cfgmgr.model;

import com.dalvito.android.cfgmgr.ConfigurationManager;
import com.dalvito.android.cfgmgr.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Config extends Decodable {
    /**
     * Fallbacks that decode uses when the matching key is absent or not an int.
     */
    private static final int DEFAULT_SERVICE_TIMEOUT_SECONDS=60;
    private static final int DEFAULT_CONFIG_REFRESH_SECONDS =60;
    private static final int DEFAULT_INACTIVITY_TIMEOUT_MINUTES = 15;

    private String initialDialogMessage;
    private InitialDialog initialDialog;
    private int webServiceTimeoutSeconds;
    private int refreshFrequencyInSeconds;
    private int inactivityThresholdInMinutes;
    private String featureURL;
    private String flurryAPIKey;
    /**
     * Kept across decodes: when jsonArrayToInt yields null for featurePositions, the previous
     * array stays in place.
     */
    private int[] featurePositions;
    private HashMap<String, Feature> features;
    /**
     * The raw features object from the last successful lookup in decodeFeaturesSection, kept so
     * add can decode further features from it later.
     */
    private JSONObject featuresJson;

    // errorHandler is not initialized from config
    private ConfigurationManager.ErrorHandler errorHandler;

    public Integer getWebServiceTimeoutSeconds() {
        return webServiceTimeoutSeconds;
    }
    public int getRefreshFrequencyInSeconds() {
        return refreshFrequencyInSeconds;
    }
    public Integer getInactivityThresholdInMinutes() {
        return inactivityThresholdInMinutes;
    }
    public String getFeatureURL() {
        return featureURL;
    }
    public int[] getFeaturePositions() {
        return featurePositions;
    }
    public String getFlurryAPIKey() {
        return flurryAPIKey;
    }
    public InitialDialog getInitialDialog() { return initialDialog; }
    public String getInitialDialogMessage() { return initialDialogMessage; }

    /**
     * Returns null both when the feature is missing and when its URL is null; only a missing
     * feature is reported to the error handler.
     */
    public String getFeatureUrlByKey(String key) {
        Feature feature = getFeatureByName(key);
        if (feature != null)
            return feature.getUrl();
        else
            return null;
    }

    /**
     * features stays null until decode reaches its last step, so a Config that was never decoded,
     * or whose decode threw earlier, reports every lookup as uninitialized.
     */
    public Feature getFeatureByName(String key) {
        Feature f;
        if (features == null) {
            errorHandler.onFeatureNotFound(key, "Features list not initialized.");
            return null;
        }

        f = features.get(key);
        if (f == null) errorHandler.onFeatureNotFound(key, "Feature not found in features list.");
        return f;
    }

    @Override
    public String toString() {
        return "{"+
                "\"initialDialog\":\"" + initialDialog + "\", "+
                "\"initialDialogMessage\":\"" + initialDialogMessage + "\", "+
                "\"webServiceTimeoutSeconds\":\"" + webServiceTimeoutSeconds + "\", " +
                "\"refreshFrequencyInSeconds\":\"" + refreshFrequencyInSeconds + "\", " +
                "\"inactivityThresholdInMinutes\":\"" + inactivityThresholdInMinutes + "\", " +
                "\"featureURL\":\"" + featureURL + "\", " +
                "\"featurePositions\":" + Arrays.toString(featurePositions) + ", " +
                "\"flurryAPIKey\":\"" + flurryAPIKey + "\", " +
                "\"features\":" + (features == null ? "null" : featureMapToString(features)) +
                '}';
    }

    protected String featureMapToString(HashMap<String, Feature> features) {
        String stb = "";
        // count starts at the map size and drops by one per entry, so a comma follows every entry
        // but the last: with three features the separators are ",", "," and nothing.
        int count = features.values().size();
        for (Map.Entry entry : features.entrySet()) {
            stb += String.format("\"%s\" : { %s }%s", entry.getKey(), entry.getValue().toString(), (count > 1 ? "," : ""));
            count--;
        }
        stb = "{ " + stb + " }";

        return stb;
    }

    @Override
    public void decode(JSONObject json) throws JSONException {
        try {
            // optInt falls back to the default when the key is missing or not convertible, e.g. an
            // absent webServiceTimeoutSeconds gives 60.
            webServiceTimeoutSeconds =  json.optInt("webServiceTimeoutSeconds", DEFAULT_SERVICE_TIMEOUT_SECONDS);
            refreshFrequencyInSeconds = json.optInt("refreshFrequencyInSeconds", DEFAULT_CONFIG_REFRESH_SECONDS);
            inactivityThresholdInMinutes = json.optInt("inactivityThresholdInMinutes", DEFAULT_INACTIVITY_TIMEOUT_MINUTES);
            // String fields fall back to their current value, so a decode without featureURL keeps
            // the earlier one, which is null on the first decode.
            featureURL = json.optString("featureURL", featureURL);
            flurryAPIKey = json.optString("flurryAPIKey", flurryAPIKey);

            try {
                // The input is lowercased before matching, so "Upgrade_Required" maps to
                // upgrade_required; a missing or unknown value makes valueOf throw, and the catch
                // selects none.
                initialDialog = InitialDialog.valueOf(json.optString("initialDialog").toLowerCase());
            } catch (Exception e) {
                initialDialog = InitialDialog.none;
            }

            initialDialogMessage = json.optString("initialDialogMessage", initialDialogMessage);

            int[] tmp = jsonArrayToInt(json.optJSONArray("featurePositions"));
            if (tmp != null) featurePositions = tmp;

            // Runs last, so if an earlier step throws, the outer catch leaves features at its
            // previous value.
            features = decodeFeaturesSection(json);
        } catch (Exception e) {
            // Errors are logged, not rethrown, so fields set before the failure keep their new
            // values.
            Log.e("Failed to decode config", e);
        }
    }

    protected HashMap<String, Feature> decodeFeaturesSection(JSONObject json) {
        // The map starts empty and JSON keys are unique, so decodeFeature always creates a new
        // instance when called from this loop.
        HashMap<String, Feature> collection = new HashMap<>();
        Iterator<String> keys;

        try {
            featuresJson = json.getJSONObject("features");
        } catch (JSONException e) {
            // A missing or non-object features entry yields an empty map, and featuresJson keeps
            // its previous value because the assignment never happens.
            Log.e("Config does not contain features", e);
            return collection;
        }

        keys = featuresJson.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // Known keys map to their own Feature subclass, e.g. "outageMap" decodes as
                // OutageMapFeature; any other key becomes a plain Feature.
                switch (key) {
                    case "payments":
                        collection.put(key, decodeFeature(featuresJson, collection, key, PaymentFeature.class));
                        break;
                    case "streetlightOutages":
                        collection.put(key, decodeFeature(featuresJson, collection, key, StreetlightOutagesFeature.class));
                        break;
                    case "outageMap":
                        collection.put(key, decodeFeature(featuresJson, collection, key, OutageMapFeature.class));
                        break;
                    case "socialMedia":
                        collection.put(key, decodeFeature(featuresJson, collection, key, MediaFeature.class));
                        break;
                    default:
                        collection.put(key, decodeFeature(featuresJson, collection, key, Feature.class));
                        break;
                }
            } catch (Exception e) {
                // A feature that fails to decode is logged and left out; the remaining keys still
                // decode.
                Log.d("Parsing failed. Ignoring property " + key, e);
            }
        }

        return collection;
    }

    /**
     * Reuses the existing object only if its class is exactly featureClazz, not a subclass;
     * otherwise it creates one with the no-argument constructor. Either way it then decodes the
     * sub-object named key into it.
     */
    protected Feature decodeFeature(JSONObject json, HashMap<String, Feature> collection, String key, Class featureClazz) throws Exception {
        Feature f = collection.get(key);

        if (f == null || !f.getClass().equals(featureClazz)) f = (Feature)featureClazz.newInstance();
        f.decode(json.getJSONObject(key));

        return f;
    }

    /**
     * Returns a message only for a feature that exists and is disabled; a missing feature and an
     * enabled one both give null.
     */
    public String getDisabledMessage(String feature) {
        Feature f = getFeatureByName(feature);
        if (f != null && f.isDisabled()) {
            return f.getDisabledMessage();
        }
        else
            return null;
    }

    /**
     * Decodes an extra feature from the stored features JSON and puts it under its key, replacing
     * the earlier entry or decoding into it when the class matches. Without a prior decode the
     * call throws inside the try, and the failure is only logged.
     */
    public void add(AdditionalFeature additionalFeature) {
        Feature f;

        try {
            f = decodeFeature(featuresJson, features, additionalFeature.getKey(), additionalFeature.getFeatureClass());
            features.put(additionalFeature.getKey(), f);
        } catch (Exception e) {
            Log.d("Failed to add additional feature: " + additionalFeature.getKey());
        }
    }

    public void setErrorHandler(ConfigurationManager.ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * decode maps the lowercased initialDialog string onto these names.
     */
    public enum InitialDialog {
        none, informational, upgrade_optional, upgrade_required
    }
}
