/*
 * Shows a full-screen splash while an interstitial ad loads, then opens DictionaryActivity and
 * finishes. The same move forward happens whether the ad is dismissed, fails to show, or fails to
 * load, and the back button is ignored, so the user cannot leave the splash early.
 */
package com.ralbebex.jguruapps.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.ralbebex.jguruapps.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class SplashActivity extends BaseActivity {
    private InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android rejects them after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from resources, and the callback runs once loading either succeeds
        // or fails.
        InterstitialAd.load(this,getResources().getString(R.string.interstial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.show(SplashActivity.this);

                        // Both outcomes of showing the ad lead to the same next step: open the
                        // dictionary and finish the splash.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                startActivity(new Intent(SplashActivity.this, DictionaryActivity.class));
                                finish();
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                startActivity(new Intent(SplashActivity.this, DictionaryActivity.class));
                                finish();
                            }
                        });


                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Drops the reference and goes on without an ad, so a failed load never
                        // leaves the user stuck on the splash.
                        mInterstitialAd=null;
                        startActivity(new Intent(SplashActivity.this, DictionaryActivity.class));
                        finish();
                    }
                });
    }
    /**
     * Empty on purpose: swallowing back keeps the splash open until one of the ad callbacks moves
     * on.
     */
    @Override
    public void onBackPressed() {
    }
}
