// Stand-in for Google Mobile Ads' AdView: a blank banner of its ad size. It shows no ad and reaches no network;
// it only logs, under the tag "Ads", what is asked of it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private AdSize adSize = AdSize.BANNER;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "load");
    }

    public void pause() {
        Log.i("Ads", "pause");
    }

    public void resume() {
        Log.i("Ads", "resume");
    }

    public void destroy() {
        Log.i("Ads", "destroy");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
    }
}
