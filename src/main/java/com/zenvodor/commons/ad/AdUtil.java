/*
 * Wraps a banner ad view's lifecycle for a screen. The ad unit and app IDs come from manifest
 * metadata, falling back to the class constants, and the unit ID is cached in a static field
 * shared by all instances. Callers attach a view with one of the includeAd methods, then call
 * loadAd, and forward resume, pause and destroy events. Each method catches any Throwable and
 * reports it to Analytics as non-fatal instead of rethrowing.
 */
package com.zenvodor.commons.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenvodor.commons.analytics.Analytics;
import com.zenvodor.commons.util.AppUtil;
import com.zenvodor.commons.util.Const;

import java.util.List;

public class AdUtil {
    protected static final String MY_AD_APP_ID = "YOUR_AD_APP_ID";
    protected static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    /**
     * Resolved once by the first constructor call and reused by every later instance, even one
     * built with a different context.
     */
    protected static String myAdUnitId;

    protected Context context;
    protected AdView adView;
    protected ViewGroup layout;

    public AdUtil(Context context) {
        this.context = context;
        if(myAdUnitId == null) {
            myAdUnitId = getAdUnitId(context);
        }
    }

    /**
     * Returns the manifest metadata value when present, otherwise the fallback constant.
     */
    private static String getAdUnitId(Context context)
    {
        String meta = AppUtil.getMetaData(context, Const.META_DATA.myAdUnitId.name());
        if(meta == null) {
            meta = MY_AD_UNIT_ID;
        }

        return meta;
    }

    public static String getAdAppId(Context context)
    {
        String meta =  AppUtil.getMetaData(context, Const.META_DATA.adAppId.name());
        if(meta == null) {
            meta = MY_AD_APP_ID;
        }

        return meta;
    }

    /**
     * Built fresh on each call, registering the listed test devices so requests from them are
     * served as test ads.
     */
    public static AdRequest getAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
    }

    /**
     * Adds only when the list already holds more than one entry; with zero or one entries the list
     * is left unchanged.
     */
    public static <T> void addInterstitialActivity(List<T> list, T activity) {
        if(list.size() > 1) {
            list.add(activity);
        }
    }

    public AdUtil includeAd(ViewGroup layout) {
        try {
            //Destroy any previous adview.
            destroyAdView();

            // Stored so destroyAdView can later detach the banner from this parent.
            this.layout = layout;
            // The context must be an Activity; otherwise the cast throws and the error is
            // reported.
            adView = new AdView((Activity)context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(myAdUnitId);
            layout.addView(adView);
        } catch (Throwable t) {
            Analytics.sendException(context, "Adutil error - includeAd", t, false);
        }

        return this;
    }

    public AdUtil includeAd(int adViewLayoutId) {
        try {
            // Binds to an AdView declared in the Activity's layout instead of creating one; the
            // unit ID is set only when the layout did not supply one.
            adView = (AdView)((Activity)context).findViewById(adViewLayoutId);
            if(adView.getAdUnitId() == null) {
                adView.setAdUnitId(myAdUnitId);
            }
        }catch (Throwable t) {
            Analytics.sendException(context, "AdUtil error - includeAd", t, false);
        }
        return this;
    }

    /**
     * Needs adView set by an includeAd call first, as in new
     * AdUtil(ctx).includeAd(layout).loadAd(); otherwise the failure is caught and reported.
     */
    public AdUtil loadAd() {
        try {
            adView.loadAd(getAdRequest());
        } catch (Throwable t) {
            Analytics.sendException(context, "Adutil error - loadAd", t, false);
        }
        return this;
    }

    public void resumeAdView() {
        try {
            if (adView != null) {
                adView.resume();
            }
        } catch (Throwable t) {
            Analytics.sendException(context, "Adutil error - resumeAdView", t, false);
        }
    }

    public void pauseAdView() {
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Throwable t) {
            Analytics.sendException(context, "Adutil error - pauseAdView", t, false);
        }
    }

    public void destroyAdView() {
        try {
            if (adView != null) {
                if(layout != null ) {
                    layout.removeView(adView);
                }
                adView.removeAllViews();
                adView.destroy();
            }
        } catch (Throwable t) {
            Analytics.sendException(context, "Adutil error - destroyAdView", t, false);
        }
    }
}
