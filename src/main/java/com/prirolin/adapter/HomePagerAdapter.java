/*
 * Shows three promo images as pager pages. When the "pref_need_nativead" preference is set, the
 * first page's layout also serves as a slot for an Audience Network native ad, which replaces the
 * image once it loads. That layout is kept in nativeAdLayout and shared with a background runner
 * started by startNativeAd, which posts a fresh ad request to the UI thread about once a minute
 * until stopNativeAd clears the runner and flags. Each request creates a new NativeAd, and its
 * listener draws the ad only while it is still the current one.
 */
package com.prirolin.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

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
import com.prirolin.utils.PzSharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomePagerAdapter extends PagerAdapter {
    private Context context;
    private int[] res;

    /**
     * Loop condition for the background runner; stopNativeAd clears it.
     */
    private boolean isThreadRunning = true;
    /**
     * Set true just before each load request and back to false when the request loads or fails.
     */
    private boolean isLoadingAdRequest = false;
    /**
     * The most recent request; onAdLoaded compares against it to drop results of earlier requests.
     */
    private NativeAd nativeAd;
    /**
     * The active runner, or null; the runner's loop exits once this no longer refers to it.
     */
    private Runnable myNativeAdRunnableThread;
    /**
     * The first page's container, where the promo image and the ad view are swapped.
     */
    private LinearLayout nativeAdLayout;

    public HomePagerAdapter(Context context) {
        this.context = context;
        // getImage indexes this array directly by page position.
        res = new int[]{R.drawable.img_promo_1, R.drawable.img_promo_2, R.drawable.img_promo_3};
    }

    @Override
    public int getCount() {
        return res.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so identity is the whole
        // test.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        ImageView imageView = getImage(position);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        linearLayout.addView(imageView);

        // Only page 0 with the preference set gets ad handling: flags reset and one immediate
        // request is made. Repeated reloads come only from startNativeAd.
        if (position == 0 && PzSharedPreferences.getInstance().getBooleanPreference("pref_need_nativead")) {
            nativeAdLayout = linearLayout;
            isThreadRunning = true;
            isLoadingAdRequest = false;
            // Replaces the image added above with a fresh copy; a loaded ad later replaces it.
            inflateFirstPageImage();
            setAdLayout(nativeAdLayout);
        }

        container.addView(linearLayout);

        // This layout is the key matched by isViewFromObject and removed by destroyItem.
        return linearLayout;
    }

    private ImageView getImage(int position) {
        ImageView imageView = new ImageView(context);

        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(res[position]);
        return imageView;
    }

    private void initNativeAdRunner() {
        // Keeps a second thread from starting while one is active; stopNativeAd nulls the field so
        // a later start can create a new runner.
        if (myNativeAdRunnableThread != null)
            return;
        isThreadRunning = true;
        isLoadingAdRequest = false;
        // Shows the promo image until the next ad loads; it does nothing if page 0 has not been
        // built.
        inflateFirstPageImage();
        myNativeAdRunnableThread = new NativeAdRunner();
        // The runner's first pass requests an ad at once, then one each minute after.
        new Thread(myNativeAdRunnableThread).start();
    }

    private class NativeAdRunner implements Runnable {
        @Override
        public void run() {
            // Reloads the ad about once a minute until isThreadRunning is cleared or stopNativeAd
            // drops this runner. Both are checked only after each sleep, so the thread exits up to
            // a minute after stopNativeAd, even if a later start has set the flag again.
            while (isThreadRunning && myNativeAdRunnableThread == this) {
                try {
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                System.out.println("################NativeAdRunner.run");
                                setAdLayout(nativeAdLayout);
                            } catch (Exception e) {
                            }
                        }
                    });
                    // An interruption lands in the catch, and the loop checks its conditions
                    // again.
                    Thread.sleep(60 * 1000); // 1 minute
                } catch (Exception e) {
                }
            }
        }
    }

    private void inflateFirstPageImage() {
        ImageView imageView = getImage(0);
        if (nativeAdLayout == null)
            return;
        // Removes any ad view shown before, leaving only the image.
        nativeAdLayout.removeAllViews();
        nativeAdLayout.addView(imageView);
    }

    public void stopNativeAd() {
        // The runner compares itself to this field, so nulling it ends that thread after its
        // current sleep.
        this.myNativeAdRunnableThread = null;
        this.isThreadRunning = false;
        this.isLoadingAdRequest = false;
    }

    public void startNativeAd() {
        initNativeAdRunner();
    }

    private void setAdLayout(final LinearLayout layout) {
        // A new NativeAd per request; storing it in the field makes callbacks from earlier
        // requests be ignored.
        nativeAd = new NativeAd(context, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Native ad failed to load
                Log.e("FBAudienceNetwork", "Native ad failed to load: " + error.getErrorMessage());
                isLoadingAdRequest = false;

                String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
                System.out.println("########## " + "Time: " + time + " ad = [" + ad.getPlacementId() + "], adError = [" + error.getErrorMessage() + "], adErrorCode = [" + error.getErrorCode() + "]");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("FBAudienceNetwork", "Native ad is loaded and ready to be displayed!");
                isLoadingAdRequest = false;
                if (nativeAd == null || nativeAd != ad) {
                    // Ignore an ad that is no longer the current one
                    return;
                }
                // Unregister last ad
                nativeAd.unregisterView();

                // Add the Native Ad to your view hierarchy
                LayoutInflater inflater = LayoutInflater.from(context);
                // The ad view is wrapped in a NativeAdLayout, which is also handed to
                // AdOptionsView as its container.
                NativeAdLayout nativeAdContainer = new NativeAdLayout(context);
                nativeAdContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // The page layout is passed only for layout parameters; the view is attached by
                // hand through the container below.
                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, layout, false);
                nativeAdContainer.addView(adView);
                // Clears the promo image or the previous ad from the page before showing the new
                // one.
                layout.removeAllViews();
                layout.addView(nativeAdContainer);

                // Add the AdOptionsView
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);

                // Bound to the current ad and its container, then placed first in the ad choices
                // slot.
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdContainer);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                // Create native UI using the ad metadata.
                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE keeps the button's space, so the layout does not shift when an ad has
                // no call to action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                // The whole ad view is registered along with its media and icon views, but only
                // the title and call-to-action button take clicks.
                nativeAd.registerViewForInteraction(
                        adView,
                        nativeAdMedia,
                        nativeAdIcon,
                        clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("FBAudienceNetwork", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("FBAudienceNetwork", "Native ad impression logged!");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("FBAudienceNetwork", "Native ad finished downloading all assets.");
            }
        });

        isLoadingAdRequest = true;

        // Loading is asynchronous; the result arrives through the listener set above.
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the LinearLayout returned by instantiateItem for this page.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so page 0 sets up its ad
        // slot again.
        return POSITION_NONE;
    }
}
