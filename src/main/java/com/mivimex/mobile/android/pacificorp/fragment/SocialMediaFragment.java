/*
 * Shows three Twitter accounts plus Facebook and YouTube entries, and opens the matching
 * destination when one is tapped. onCreateView reads three account strings from resources, uses
 * them as row labels, and also uses each one as a lookup key in the "socialMedia" config feature,
 * storing the result at the same index in twitterId. The Facebook and YouTube values come from
 * that same feature. onClick passes the stored pair for the tapped row to ContactUsUtils. The
 * lists are filled only in onCreateView, so clicks depend on the view having been created.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.ContactUsUtils;
import com.mivimex.mobile.android.pacificorp.view.FormRow;
import com.dalvito.android.cfgmgr.model.MediaFeature;

import java.util.ArrayList;

public class SocialMediaFragment extends PacFragment implements View.OnClickListener {

    /**
     * The three resource strings, in row order; index i here pairs with index i in twitterId.
     */
    private ArrayList<String> twitterUrl;
    /**
     * Config values looked up with the matching twitterUrl entry as the key.
     */
    private ArrayList<String> twitterId;
    private String facebookUrl;
    private String youtubeUrl;
    private String facebookUserId;

    public static SocialMediaFragment newInstance() {
        return new SocialMediaFragment();
    }

    public SocialMediaFragment() { }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_social_media, container, false);

        // Both lists are recreated each time the view is built, so rebuilding the view replaces
        // the entries instead of appending a second set of three.
        twitterUrl = new ArrayList<>();
        twitterId = new ArrayList<>();
        twitterUrl.add(getActivity().getResources().getString(R.string.twitter_account1));
        twitterUrl.add(getActivity().getResources().getString(R.string.twitter_account2));
        twitterUrl.add(getActivity().getResources().getString(R.string.twitter_account3));

        // Fetches the feature named "socialMedia" from the app-wide config; the cast requires it
        // to be a MediaFeature.
        MediaFeature socialMedia = (MediaFeature) ConfigManager.getInstance((PacificorpApp) PacificorpApp.getContext()).getConfig()
                .getFeatureByName("socialMedia");

        // Read values from the social media feature configuration
        twitterId.add(socialMedia.getValueForKey(getActivity().getResources().getString(R.string.twitter_account1)));
        twitterId.add(socialMedia.getValueForKey(getActivity().getResources().getString(R.string.twitter_account2)));
        twitterId.add(socialMedia.getValueForKey(getActivity().getResources().getString(R.string.twitter_account3)));
        facebookUrl = socialMedia.getFacebookURL();
        youtubeUrl = socialMedia.getYoutubeURL();
        // Unlike the Twitter keys, this key is a literal rather than a resource string.
        facebookUserId = socialMedia.getValueForKey("facebook_user_id");


        // Initialize FormRow objects from layout and attach to click listeners
        FormRow twitter_user_1 = (FormRow) rootView.findViewById(R.id.tab_twitter1);
        FormRow twitter_user_2 = (FormRow) rootView.findViewById(R.id.tab_twitter2);
        FormRow twitter_user_3 = (FormRow) rootView.findViewById(R.id.tab_twitter3);
        // The labels are the same strings used as config keys, and rows 1 to 3 map to list indexes
        // 0 to 2, which onClick relies on.
        twitter_user_1.setText(twitterUrl.get(0));
        twitter_user_2.setText(twitterUrl.get(1));
        twitter_user_3.setText(twitterUrl.get(2));
        twitter_user_1.setOnClickListener(this);
        twitter_user_2.setOnClickListener(this);
        twitter_user_3.setOnClickListener(this);
        // The Facebook and YouTube rows keep their text from the layout and only get the click
        // listener.
        rootView.findViewById(R.id.tab_facebook).setOnClickListener(this);
        rootView.findViewById(R.id.tab_youtube).setOnClickListener(this);

        return rootView;
    }

    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_node_social_media);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        // The screen can be opened without signing in.
        return ViewAuthenticationType.UNAUTHENTICATED;
    }

    @Override
    public void onClick(View view) {

        // Taps refused by ClickThrottling return before any analytics event is logged or any
        // navigation starts.
        if(!ClickThrottling.allowClick())
            return;

        // Views with any other id fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.tab_twitter1:
                logAnalyticsEvent(R.string.flurry_event_tap_twitter1);
                // Index 0 matches tab_twitter1, so the id and account string passed here belong to
                // the first row.
                ContactUsUtils.twitterClick(getActivity(),twitterId.get(0),twitterUrl.get(0));
                break;
            case R.id.tab_twitter2:
                logAnalyticsEvent(R.string.flurry_event_tap_twitter2);
                ContactUsUtils.twitterClick(getActivity(),twitterId.get(1),twitterUrl.get(1));
                break;
            case R.id.tab_twitter3:
                logAnalyticsEvent(R.string.flurry_event_tap_twitter3);
                ContactUsUtils.twitterClick(getActivity(),twitterId.get(2),twitterUrl.get(2));
                break;
            case R.id.tab_youtube:
                logAnalyticsEvent(R.string.flurry_event_tap_youtube);
                ContactUsUtils.youtubeClick(getActivity(),youtubeUrl);
                break;
            case R.id.tab_facebook:
                logAnalyticsEvent(R.string.flurry_event_tap_facebook);
                // Facebook receives the user id read under "facebook_user_id" together with the
                // feature's Facebook URL.
                ContactUsUtils.facebookClick(getActivity(),facebookUserId, facebookUrl);
                break;
        }
    }
}
