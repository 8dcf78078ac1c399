/*
 * Runs a floating overlay widget over other apps and watches the clipboard. onCreate inflates the
 * widget and adds it through WindowManager at the x/y last saved in default SharedPreferences. A
 * touch listener moves the window while dragging, saves the final position on release, and passes
 * the gesture offsets and press time to onActionUp, which turns taps into PopupActivity or
 * DictionaryActivity launches. A clipboard listener opens one of the same two activities with the
 * copied text when the copy-scanner preference is on. The close button calls stopSelf, and
 * onDestroy then unregisters the listener and removes the overlay.
 */
package com.ralbebex.jguruapps.utils;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralbebex.jguruapps.Activity.DictionaryActivity;
import com.ralbebex.jguruapps.Activity.PopupActivity;
import com.ralbebex.jguruapps.R;
import com.ralbebex.jguruapps.bappi.utils.Utils;

import java.io.File;

/**
 * Implements OnClickListener only for the close button, which is wired to onClick in onCreate.
 */
public class FloatingViewAndClipboardService extends Service implements View.OnClickListener {
    /**
     * Preference keys for the overlay's last window position; onCreate reads them and the end of
     * each drag writes them.
     */
    private final static String FVS_X = "FVS_X";
    private final static String FVS_Y = "FVS_Y";
    /**
     * Assigned in onCreate and used again by the touch listener and onDestroy, so it is null if
     * setup failed before that assignment.
     */
    public WindowManager mWindowManager;
    public View mFloatingView;

    public SharedPreferences sharedPreferences;
    /**
     * Kept so onDestroy can unregister the same instance; the null check in onCreate keeps it from
     * being registered twice.
     */
    private ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;

    @Override
    public void onCreate() {
        super.onCreate();


        try {
            // Inflated with no parent because addView below makes WindowManager the parent, using
            // the layout params built here rather than any from the layout.
            mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);

            // Preferences are loaded first because the saved x/y feed the layout params; API 26+
            // needs TYPE_APPLICATION_OVERLAY for app overlays, and FLAG_NOT_FOCUSABLE leaves key
            // input with the app underneath.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


            //Add the view to the window.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            //Specify the view position
            params.x = sharedPreferences.getInt(FVS_X, 20);
            // The defaults (20, 0) apply until a drag has saved a position. The touch listener
            // captures this same params object and changes it in place, so it must stay the
            // instance given to addView.
            params.y = sharedPreferences.getInt(FVS_Y, 0);
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // If addView throws, the outer catch skips the rest of onCreate, so the touch, close
            // and clipboard listeners are never registered.
            mWindowManager.addView(mFloatingView, params);

            //Set the close button
            mFloatingView.findViewById(R.id.buttonClose).setOnClickListener(this);
            final View collapseView = mFloatingView.findViewById(R.id.collapse_view);

            //Show the collapse view after a short delay
            collapseView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    collapseView.setVisibility(View.VISIBLE);
                }
            }, 500);

            //Adding an Touch Listener to make drag movement of the floating widget
            mFloatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
                // Window position, raw touch point and press time as they were at ACTION_DOWN;
                // MOVE and UP measure everything relative to these values.
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;
                private long pressTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Returning true from DOWN is what makes the view receive the MOVE
                                // and UP events of the same gesture.
                                pressTime = System.currentTimeMillis();

                                //remember the initial position
                                initialX = params.x;
                                initialY = params.y;

                                //get the touch location
                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();
                                return true;
                            case MotionEvent.ACTION_UP:

                                // Example: DOWN at raw (100, 200) and UP at (108, 195) gives xDiff
                                // 8 and yDiff -5, which onActionUp treats as a tap.
                                int xDiff = (int) (event.getRawX() - initialTouchX);
                                int yDiff = (int) (event.getRawY() - initialTouchY);


                                // Saves the same position the last MOVE computed (start plus
                                // finger offset), so the next onCreate restores it; taps save
                                // their small jitter too.
                                sharedPreferences.edit().putInt(FVS_X, initialX + (int) (event.getRawX() - initialTouchX)).putInt(FVS_Y, initialY + (int) (event.getRawY() - initialTouchY)).apply();

                                //The check for xDiff < 20 && yDiff < 20 is because sometimes elements move a little while clicking.
                                //So that is click event.
                                onActionUp(xDiff, yDiff, (int) (System.currentTimeMillis() - pressTime));


                                return true;

                            // Each MOVE rebuilds the position from the DOWN values rather than
                            // adding deltas, so rounding errors do not build up over a long drag.
                            case MotionEvent.ACTION_MOVE:
                                //Calculate the X and Y coordinates of the view.
                                params.x = initialX + (int) (event.getRawX() - initialTouchX);
                                params.y = initialY + (int) (event.getRawY() - initialTouchY);

                                //Update the layout with new X & Y coordinates
                                mWindowManager.updateViewLayout(mFloatingView, params);
                                return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                    // Any other action, such as ACTION_CANCEL, is left unconsumed.
                    return false;


                }
            });


            if (onPrimaryClipChangedListener == null) {

                final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);


                clipboardManager.addPrimaryClipChangedListener(onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    @Override
                    public void onPrimaryClipChanged() {
                        try {
                            // The copy-scanner preference counts as on when it has never been set.
                            if (sharedPreferences.getBoolean("COPY_SCANNER_ON_OFF", true)) {
                                final String clipboardText = Utils.getClipboardText(clipboardManager, FloatingViewAndClipboardService.this, sharedPreferences, false);
                                // Only a non-null text from getClipboardText leads to a launch;
                                // otherwise the change is ignored.
                                if (clipboardText != null) {
                                    final long currentTimeMillis = System.currentTimeMillis();

                                    // The pending flag and timestamps are written before the
                                    // launch; apply saves them asynchronously.
                                    sharedPreferences.edit()
                                            .putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                                            .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", currentTimeMillis)
                                            .putLong("LAST_COPY_SCANNER_START_TIME", currentTimeMillis)
                                            .apply();

                                    if (sharedPreferences.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", true)) {


                                        Intent popupActivityIntent = new Intent(FloatingViewAndClipboardService.this, PopupActivity.class);
                                        popupActivityIntent.setAction(Intent.ACTION_SEND);
                                        popupActivityIntent.putExtra(Intent.EXTRA_TEXT, clipboardText);
                                        popupActivityIntent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", true);
                                        // FLAG_ACTIVITY_NEW_TASK is required when starting an
                                        // activity from a service context.
                                        popupActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(popupActivityIntent);

                                    } else {

                                        Intent mainActivityIntent = new Intent(FloatingViewAndClipboardService.this, DictionaryActivity.class);
                                        mainActivityIntent.setAction(Intent.ACTION_SEND);
                                        mainActivityIntent.putExtra(Intent.EXTRA_TEXT, clipboardText);
                                        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(mainActivityIntent);

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats the gesture as a tap only if both offsets are under 20 px in absolute value; anything
     * larger was a drag and launches nothing. For a tap, a press under 500 ms with the scanner on
     * opens PopupActivity; otherwise DictionaryActivity opens. Example: a 700 ms press with the
     * scanner on opens DictionaryActivity with the clipboard_popup action.
     */
    public void onActionUp(int xDiff, int yDiff, int pTime) {

        if (Math.abs(xDiff) < 20 && Math.abs(yDiff) < 20) {
            try {
                boolean shouldUseCopyScanner = sharedPreferences.getBoolean("COPY_SCANNER_ON_OFF", true);


                // Click event
                if (pTime < 500 && shouldUseCopyScanner) {
                    // Sets the pending flag, resets the alert count to 0 and stamps the request
                    // and KEY_FINISH_MAIN_APP times before the popup starts.
                    sharedPreferences.edit()
                            .putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                            .putInt("KEY_POPUP_WINDOW_ALERT_COUNT", 0)
                            .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", System.currentTimeMillis())
                            .putLong("KEY_FINISH_MAIN_APP", System.currentTimeMillis())
                            .apply();


                    Intent popupActivityIntent = new Intent(this, PopupActivity.class);
                    popupActivityIntent.setAction("com.ralbebex.jguruapps.action.clipboard_popup");
                    // false here marks a widget tap; the clipboard listener sends true for the
                    // same extra.
                    popupActivityIntent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", false);
                    popupActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(popupActivityIntent);


                } else {
                    sharedPreferences.edit()
                            .putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                            .putInt("KEY_POPUP_WINDOW_ALERT_COUNT", 0)
                            .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", System.currentTimeMillis())
                            .apply();

                    Intent mainActivityIntent = new Intent(this, DictionaryActivity.class);

                    // CLEAR_TOP with SINGLE_TOP reuses an existing DictionaryActivity in the task
                    // instead of stacking a new one.
                    mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // With the scanner off the intent has no action at all.
                    if (shouldUseCopyScanner) {
                        mainActivityIntent.setAction("com.ralbebex.jguruapps.action.clipboard_popup");
                    }


                    startActivity(mainActivityIntent);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null when onCreate failed before registering the listener.
        if (onPrimaryClipChangedListener != null) {
            try {
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(onPrimaryClipChangedListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Removes the overlay so it does not outlive the service. A view that addView refused has
        // no parent and is not removed.
        if (mFloatingView != null && mFloatingView.getParent() != null) {
            mWindowManager.removeView(mFloatingView);
        }
    }


    /**
     * Resolves database names through the Application object, so any override there also applies
     * to this service.
     */
    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }


    @Override
    public void onClick(View v) {
        // Stopping the service leads to onDestroy, which removes the overlay.
        stopSelf();
    }
}
