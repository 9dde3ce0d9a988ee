/*
 * Keeps at most one built ad view per instance and moves it into whichever row is bound.
 * setAdLayout starts a request; when the ad loads, the listener fills a new view, stores it in
 * adContainer and shows it through setPreviousAdLayout, which later binds call directly to reuse
 * that view. Each request replaces nativeAd, and results for any older ad are dropped.
 */
package com.prirolin.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.prirolin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad row of the coupon and gift-card lists: a Facebook Audience Network native ad loaded into
 * the row's layout. The row's card stays hidden until an ad arrives, so the list goes on without
 * one when the ad network can't be reached.
 */
public class PZAdConfigUtil {

    private static final String TAG = PZAdConfigUtil.class.getSimpleName();
    /**
     * The most recent request; the load callback compares against it to ignore older ads.
     */
    private NativeAd nativeAd;
    /**
     * Null until the first ad loads; from then on rows show this view even when later requests
     * fail.
     */
    private View adContainer;

    /** A newly bound ad row shows the ad already loaded, if any. */
    public void setPreviousAdLayout(CardView parentCV, LinearLayout nativeAdLayout) {
        if (adContainer == null) {
            parentCV.setVisibility(View.GONE);
            return;
        }
        // A View can have only one parent, and addView throws if it already has one, so the view
        // is first detached from the row that last held it.
        if (adContainer.getParent() != null) {
            ((ViewGroup) adContainer.getParent()).removeView(adContainer);
        }
        nativeAdLayout.removeAllViews();
        nativeAdLayout.addView(adContainer);
        parentCV.setVisibility(View.VISIBLE);
    }

    /** Requests a new ad for the row. */
    public void setAdLayout(final Context context, final CardView parentCV, final LinearLayout nativeAdLayout) {
        // An earlier request's listener may still fire; its onAdLoaded returns early because that
        // ad is no longer nativeAd.
        nativeAd = new NativeAd(context, Constants.NATIVEAD_COUPONS_PLACEMENT_KEY);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.e(TAG, "Native ad failed to load: " + error.getErrorMessage());
                // The card is hidden only when no ad has ever loaded, so a failed refresh keeps
                // the older ad visible.
                if (adContainer == null) {
                    parentCV.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Clears any earlier registration on this ad before its new view is registered
                // below.
                nativeAd.unregisterView();
                NativeAdLayout container = new NativeAdLayout(context);
                // attachToRoot is false: nativeAdLayout only supplies layout params, and the view
                // goes into the NativeAdLayout container instead.
                LinearLayout adView = (LinearLayout) LayoutInflater.from(context)
                        .inflate(R.layout.native_ad_layout, nativeAdLayout, false);
                container.addView(adView);
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(new AdOptionsView(context, nativeAd, container), 0);
                TextView title = adView.findViewById(R.id.native_ad_title);
                Button callToAction = adView.findViewById(R.id.native_ad_call_to_action);
                title.setText(nativeAd.getAdvertiserName());
                ((TextView) adView.findViewById(R.id.native_ad_body)).setText(nativeAd.getAdBodyText());
                ((TextView) adView.findViewById(R.id.native_ad_social_context)).setText(nativeAd.getAdSocialContext());
                ((TextView) adView.findViewById(R.id.native_ad_sponsored_label)).setText(nativeAd.getSponsoredTranslation());
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift.
                callToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                callToAction.setText(nativeAd.getAdCallToAction());
                // Only the title and the button are passed as clickable; the media and icon views
                // go to registerViewForInteraction as separate arguments.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(title);
                clickableViews.add(callToAction);
                nativeAd.registerViewForInteraction(adView, (MediaView) adView.findViewById(R.id.native_ad_media),
                        (AdIconView) adView.findViewById(R.id.native_ad_icon), clickableViews);
                // Stored before the call so that setPreviousAdLayout finds it non-null and shows
                // the card.
                adContainer = container;
                setPreviousAdLayout(parentCV, nativeAdLayout);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }
}
