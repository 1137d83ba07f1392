// Stand-in for the ad SDK's banner AdView (com.google.android.gms:play-services-ads is not served
// here): an empty view that a layout can hold; loadAd fetches no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
