/*
 * Drives the voucher redeem screen end to end. Before each test the SIM is marked registered in
 * prefs and the stub server is started. scan draws a string onto a white bitmap, saves it as a
 * JPEG at the crop path the screen reads on start, and opens the screen; digit recognition then
 * runs in the background and re-enables the controls when done. The tests check several
 * behaviours: spaces are dropped from the recognised code, Redeem dials USSD for voice SIMs and
 * opens an SMS for data SIMs, and a blank image or missing file ends in the error toast. NATIVE
 * graphics mode makes canvas drawing produce real pixels for recognition.
 */
package com.valrevex.cardreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.valrevex.cardreader.AppTests.prefs;
import static com.valrevex.cardreader.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedeemActivityTest {

    @Before
    public void registered() throws Exception {
        AppTests.simReady("42001", "sa");
        AppTests.startServer();
        // The redeem screen reads these keys. ID becomes the last USSD field and the second word
        // of the SMS body, and SimType/isData choose between a call and a text.
        prefs().edit().putString("isRegistered", "yes").putString("ID", "1012345678").putString("SimType", "Voice")
                .putBoolean("isData", false).putString("mccmnc", "42001").putString("phonenumber", "0501234567").commit();
    }

    /** Where the camera screens put their crop and Redeem reads it. */
    private static File crop() {
        return new File(Environment.getExternalStorageDirectory() + "/Documents/examplecorp/ocr/cropped-image.jpg");
    }

    /** Writes the card image where the camera screens put their crop and opens the screen as they do. */
    private static RedeemActivity scan(String text) throws Exception {
        // Text of size 80 is drawn from x=30 with its baseline at y=110 inside the 160-pixel
        // height, so the glyphs fall within the bitmap.
        Bitmap card = Bitmap.createBitmap(900, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(80);
        paint.setAntiAlias(true);
        canvas.drawText(text, 30, 110, paint);
        File file = crop();
        // A fresh test filesystem may lack the directory tree, and FileOutputStream fails if the
        // parent directory is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            card.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The screen reads the crop during setup, so the file has to be written before the
        // activity is built.
        return Robolectric.buildActivity(RedeemActivity.class).setup().get();
    }

    private static EditText code(Activity a) {
        return a.findViewById(R.id.editText1);
    }

    private static Intent next(final Activity a) throws Exception {
        // A one-element array lets the lambda hand back the intent it polled, since a lambda may
        // only capture effectively final locals.
        final Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
        return next[0];
    }

    @Test
    public void scannedCodeIsShownThenRedeemDialsTheUssdOrTextsTheDataRecharge() throws Exception {
        final RedeemActivity redeem = scan("1234 5678 9012");
        // Recognition runs off the main thread, so the edit field being enabled again is the
        // signal that it has finished.
        assertTrue(waitFor(() -> code(redeem).isEnabled()));
        assertEquals("123456789012", code(redeem).getText().toString());
        assertTrue(redeem.findViewById(R.id.redeem_button).isEnabled());

        redeem.findViewById(R.id.redeem_button).performClick();
        Intent call = next(redeem);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Worked example: code 123456789012 and ID 1012345678 become
        // *103*123456789012*1012345678#, with # percent-encoded as %23 in the tel URI.
        assertEquals("tel:*103*123456789012*1012345678%23", call.getData().toString());

        // In "demo" env the screen still dials the same number and also toasts the USSD string.
        prefs().edit().putString("env", "demo").commit();
        redeem.findViewById(R.id.redeem_button).performClick();
        assertEquals(call.getData(), next(redeem).getData());
        assertEquals("USSD = *103*123456789012*1012345678%23", ShadowToast.getTextOfLatestToast());

        // Switching to a data SIM sends an SMS to 1103 instead, with the body "code ID" separated
        // by one space.
        prefs().edit().putString("SimType", "Data").putBoolean("isData", true).commit();
        redeem.findViewById(R.id.redeem_button).performClick();
        Intent sms = next(redeem);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("1103", sms.getStringExtra("address"));
        assertEquals("123456789012 1012345678", sms.getStringExtra("sms_body"));

        redeem.findViewById(R.id.iv_camera).performClick();
        Intent retake = shadowOf(redeem).getNextStartedActivity();
        assertEquals(Camera2Activity.class.getName(), retake.getComponent().getClassName());
        // Retaking the photo opens the camera screen and passes the stored ID along as the "id"
        // extra.
        assertEquals("1012345678", retake.getStringExtra("id"));
    }

    @Test
    public void imageWithoutDigitsOrNoImageEndsInTheErrorToastWithTheControlsEnabled() throws Exception {
        final RedeemActivity redeem = scan("");
        assertTrue(waitFor(() -> code(redeem).isEnabled()));
        // A blank image gives no digits, so the screen shows the error toast, leaves the code
        // empty and keeps Redeem enabled.
        assertEquals(redeem.getString(R.string.something_went_wrong_please_try_again), ShadowToast.getTextOfLatestToast());
        assertTrue(redeem.findViewById(R.id.redeem_button).isEnabled());
        assertEquals("", code(redeem).getText().toString());

        ShadowToast.reset();
        // delete returning true proves the crop existed. The next screen then opens with no image
        // at all, and that case must end in the same toast.
        assertTrue(crop().delete());
        final RedeemActivity none = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        assertTrue(waitFor(() -> code(none).isEnabled()));
        assertEquals(redeem.getString(R.string.something_went_wrong_please_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineRetakeOffersTheRechargeThatDialsTheTypedVoucher() throws Exception {
        RedeemActivity redeem = scan("1234 5678 9012");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline. Tapping the camera button then opens the manual
        // recharge dialog, and the typed voucher goes into the same *103*voucher*ID# format.
        shadowOf(cm).setActiveNetworkInfo(null);
        redeem.findViewById(R.id.iv_camera).performClick();
        ((EditText) AppTests.dialog().findViewById(R.id.et_iso)).setText("55556666777");
        AppTests.dialog().findViewById(R.id.btn_recharge).performClick();
        Intent call = shadowOf(redeem).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*103*55556666777*1012345678%23", call.getData().toString());
    }
}
