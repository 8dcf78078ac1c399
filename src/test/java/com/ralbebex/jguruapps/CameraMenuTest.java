/*
 * Robolectric tests that drive DictionaryActivity through its camera search and its options menu.
 * Each test starts the dictionary through start and then follows the intents it launches.
 * getNextStartedActivity takes the next queued intent, startNext turns one into a running
 * activity, and takePhoto answers the camera intent that OCRDepActivity sends. Native graphics
 * mode renders real pixels, so the drawn test photo contains text that can be read.
 */
package com.ralbebex.jguruapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.ralbebex.jguruapps.Activity.DictionaryActivity;
import com.ralbebex.jguruapps.Activity.OCRDepActivity;
import com.ralbebex.jguruapps.Activity.PrivacyPolicyActivity;
import com.ralbebex.jguruapps.utils.Mob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Camera search from the home tab's OCR button (the photo is read by tesseract), and the options menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraMenuTest {
    /**
     * The Robolectric application whose shadow grants permissions and records started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the dictionary with storage granted (and the camera when asked), the start's own
     * intents (overlay settings, TTS check) set aside.
     */
    private ActivityController<DictionaryActivity> start(boolean camera) {
        // Storage permissions are granted in every test; only the camera depends on the flag.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (camera) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        ActivityController<DictionaryActivity> controller = TestSupport.startDictionary();
        // Without this, the next intent read would be one queued by startup, and the class check
        // in startNext would fail.
        shadowOf(app).clearNextStartedActivities();
        return controller;
    }

    /** Clicks the home tab's OCR button and returns the OCRDepActivity it starts, running. */
    private OCRDepActivity clickOcr(DictionaryActivity dictionary) {
        View ocrButton = dictionary.findViewById(R.id.ib_ocr);
        // Visibility is asserted first, so a hidden button fails here rather than as a missing
        // intent later.
        assertEquals(View.VISIBLE, ocrButton.getVisibility());
        ocrButton.performClick();
        return startNext(dictionary, OCRDepActivity.class);
    }

    private <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Class names are compared because the intent names a component; setup then runs the new
        // activity through create, start and resume.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Answers the camera intent OCRDepActivity started with a photo (or a cancel when photo is null). */
    private void takePhoto(OCRDepActivity ocr, Bitmap photo) {
        Intent camera = shadowOf(ocr).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A photo goes in the "data" extra, as a camera thumbnail result does; a null photo is
        // answered as RESULT_CANCELED with no data.
        Intent data = photo == null ? null : new Intent().putExtra("data", photo);
        shadowOf(ocr).receiveResult(camera, photo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        // In both cases OCRDepActivity must finish after handling the result.
        assertTrue(ocr.isFinishing());
    }

    @Test
    public void photoOfWordShowsItsMeaningOnHomeTab() {
        ActivityController<DictionaryActivity> controller = start(true);
        DictionaryActivity dictionary = controller.get();
        OCRDepActivity ocr = clickOcr(dictionary);

        // A 480 by 200 white bitmap with "apple" in 96-pixel black text; the baseline at y 130
        // keeps the letters inside the 200-pixel height.
        Bitmap photo = Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(96);
        canvas.drawText("apple", 40, 130, paint);
        takePhoto(ocr, photo);

        // The recognised word comes back to the dictionary as ACTION_SEND with the text in
        // EXTRA_TEXT.
        Intent send = shadowOf(ocr).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("apple", send.getStringExtra(Intent.EXTRA_TEXT));

        // Delivers the intent to the running dictionary as a new intent, then idles so queued work
        // finishes before the screen is checked.
        controller.newIntent(send);
        TestSupport.idle();
        assertEquals(0, dictionary.getCurrentTab());
        TextView word = dictionary.findViewById(R.id.tv_word);
        assertTrue(word.isShown());
        assertEquals("apple", word.getText().toString());
        LinearLayout meanings = dictionary.findViewById(R.id.ll_meanings);
        // Child 0 of the meanings container is the part-of-speech header and child 1 is the first
        // group's meaning line, in the order WordDetailsViewController adds them.
        assertEquals("আপেল", ((TextView) meanings.getChildAt(1)).getText().toString());
    }

    @Test
    public void withoutPermissionCameraIsRequestedAndGrantGoesOnToCamera() {
        DictionaryActivity dictionary = start(false).get();
        dictionary.findViewById(R.id.ib_ocr).performClick();
        // Without the camera permission, the click requests it instead of starting OCR.
        ShadowActivity.PermissionsRequest request = shadowOf(dictionary).getLastRequestedPermission();
        assertEquals(DictionaryActivity.REQUEST_ID_CAMERA_PERMISSIONS, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Robolectric models the request as the system permission dialog's activity, and nothing
        // else may have been started yet.
        Intent dialog = shadowOf(dictionary).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.getAction());
        assertNull(shadowOf(dictionary).getNextStartedActivity());

        // The user grants the camera in the system's permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The result carries the permission names and grant results in the extras the dialog
        // returns, so the activity's permission callback sees a grant and goes on to start OCR.
        shadowOf(dictionary).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        OCRDepActivity ocr = startNext(dictionary, OCRDepActivity.class);
        // Cancelling the camera ends with the no-photo toast and no intent to the dictionary.
        takePhoto(ocr, null);
        assertEquals(app.getString(R.string.ocr_no_photo), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ocr).getNextStartedActivity());
    }

    @Test
    public void photoWithoutTextClosesWithToast() {
        OCRDepActivity ocr = clickOcr(start(true).get());
        // An all-white photo has no text to read, so the no-text toast is expected and nothing is
        // sent.
        Bitmap blank = Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        takePhoto(ocr, blank);
        assertEquals(app.getString(R.string.ocr_no_text), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ocr).getNextStartedActivity());
    }

    @Test
    public void optionsMenuOpensLinksPrivacyPolicyAndShare() {
        DictionaryActivity dictionary = start(false).get();
        // The store page for this package, used by both the rate item and the share text.
        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();

        shadowOf(dictionary).clickMenuItem(R.id.mi_more);
        Intent more = shadowOf(dictionary).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // The more item opens the developer page held in Mob.acc_link.
        assertEquals(Mob.acc_link, more.getDataString());

        shadowOf(dictionary).clickMenuItem(R.id.mi_privacy);
        PrivacyPolicyActivity privacy = startNext(dictionary, PrivacyPolicyActivity.class);
        TextView text = privacy.findViewById(R.id.privacy_policy_text);
        assertTrue(text.isShown());
        assertEquals(app.getString(R.string.privacy_policy_text), text.getText().toString());

        shadowOf(dictionary).clickMenuItem(R.id.mi_rate);
        assertEquals(store, shadowOf(dictionary).getNextStartedActivity().getDataString());

        shadowOf(dictionary).clickMenuItem(R.id.mi_share);
        // Share goes through a chooser that wraps an ACTION_SEND whose text ends with the store
        // link.
        Intent chooser = shadowOf(dictionary).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        // While a network is present, none of the items shows a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsMenuOfflineShowsToasts() {
        DictionaryActivity dictionary = start(false).get();
        // A null active network makes the device count as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        shadowOf(dictionary).clickMenuItem(R.id.mi_more);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        // After the toast, more still opens its link.
        assertEquals(Mob.acc_link, shadowOf(dictionary).getNextStartedActivity().getDataString());

        // Resets the toast record so the next assertion cannot pass on the earlier toast.
        ShadowToast.reset();
        shadowOf(dictionary).clickMenuItem(R.id.mi_privacy);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        startNext(dictionary, PrivacyPolicyActivity.class);

        shadowOf(dictionary).clickMenuItem(R.id.mi_rate);
        // Rate shows its own message and, unlike the other items, starts nothing while offline.
        assertEquals("No Internet Available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dictionary).getNextStartedActivity());
    }
}
