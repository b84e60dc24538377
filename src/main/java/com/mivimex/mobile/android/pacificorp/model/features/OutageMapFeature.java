package com.mivimex.mobile.android.pacificorp.model.features;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "outageMap" feature with the places that have an outage map:
 * {"url": "...", "locations": [{"location": "Oregon", "url": "..."}, ...]}. Its url is the page
 * that explains the map. An entry without "locations" has none.
 */
public class OutageMapFeature extends com.dalvito.android.cfgmgr.model.OutageMapFeature {

    private List<Location> locations = new ArrayList<>();

    @Override
    public void decode(JSONObject json) throws JSONException {
        super.decode(json);
        List<Location> decoded = new ArrayList<>();
        JSONArray array = json.optJSONArray("locations");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                decoded.add(new Location(item.optString("location", ""), item.optString("url", null)));
            }
        }
        locations = decoded;
    }

    public List<Location> getLocations() {
        return locations;
    }

    /**
     * One place and the page of its outage map. Its text in a list is the place's name.
     */
    public static class Location {
        private final String location;
        private final String url;

        public Location(String location, String url) {
            this.location = location;
            this.url = url;
        }

        public String getLocation() {
            return location;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return location;
        }
    }
}
