// Stand-in for Splunk Mint crash reporting (com.splunk.mint.Mint): records nothing.
package com.splunk.mint;

import android.app.Application;

public class Mint {
    public static void initAndStartSession(Application application, String apiKey) {
    }
}
