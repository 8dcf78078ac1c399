package com.ralbebex.jguruapps.Activity;

import android.os.Bundle;

import com.ralbebex.jguruapps.R;

/**
 * Shows the app's privacy policy, a short text bundled with the app.
 */
public class PrivacyPolicyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_policy);
        setContentView(R.layout.activity_privacy_policy);
    }
}
