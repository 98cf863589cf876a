/*
 * Robolectric tests of NotificationService, driven the way a user would drive it. tap() stores a
 * shortcut in the bar's first slot, posts the bar, clicks the item and passes the started-service
 * intent to one long-lived service. Results are read as the next started activity (rendered by
 * next() as a short string), as the latest toast, or as the overlay windows the service adds,
 * which type() and click() operate on. simReady prepares a SIM whose code selects the USSD or SMS
 * route for balance, hotline and transfer.
 */
package com.valrevex.cardreader;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.valrevex.cardreader.Database.Repositories.ContactsRepository;
import com.valrevex.cardreader.util.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

import usage.Models.Contact;

import static com.valrevex.cardreader.AppTests.prefs;
import static com.valrevex.cardreader.AppTests.simReady;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One service instance is shared across the taps of a test, so its overlay windows persist
     * between them.
     */
    private NotificationService service;

    @Before
    public void freshDatabase() {
        AppTests.freshDatabase();
    }

    /** Taps the bar item that shows the tag (or the logo) and hands its intent to the one running service. */
    private void tap(String tag) {
        // Putting the tag in the first slot and posting the bar again makes notification_item1
        // carry that shortcut.
        prefs().edit().putString("firstNotificationItem", tag).commit();
        ConfigManager.instance().showNotification(app);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1).contentView
                .apply(app, new FrameLayout(app)).findViewById(tag.equals("logo") ? R.id.logo : R.id.notification_item1).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        // The first tap creates and starts the service with start id 1. Later taps deliver to the
        // same instance with start id 2.
        if (service == null) service = Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1).get();
        else service.onStartCommand(intent, 0, 2);
    }

    /**
     * Prefixes that next() produces for a call and for an SMS compose intent.
     */
    private static final String CALL = "android.intent.action.CALL ", SMS = "android.intent.action.VIEW vnd.android-dir/mms-sms ";

    /** The next started activity: a screen (with its page), a call, an SMS to write, or another action. */
    private String next() {
        Intent i = shadowOf(app).getNextStartedActivity();
        if (i == null) return null;
        // A screen reads as its short class name plus its page extra, if present, as in
        // .UsageHistoryActivity1.
        if (i.getComponent() != null) return i.getComponent().getShortClassName() + (i.hasExtra("page") ? i.getIntExtra("page", -1) : "");
        // A call with data reads as the action plus the data without its scheme, as in CALL +
        // "*166#".
        if (i.getData() != null) return i.getAction() + " " + i.getData().getSchemeSpecificPart();
        // Otherwise the result is the action alone, or for an intent with a type, that type
        // followed by the address and sms_body extras.
        return i.getAction() + (i.getType() == null ? "" : " " + i.getType() + " " + i.getStringExtra("address") + " " + i.getStringExtra("sms_body"));
    }

    private void assertSaid(String text) {
        // A refusal starts no activity and shows the given toast.
        assertNull(next());
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static List<View> overlays() {
        // Views the service added through the window manager. The helpers below act on the first
        // of them.
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void type(int id, String text) {
        ((EditText) overlays().get(0).findViewById(id)).setText(text);
    }

    private static void click(int id) {
        overlays().get(0).findViewById(id).performClick();
    }

    @Test
    public void balanceShortcutDialsTheSimsBalanceCode() {
        simReady("42004", "sa");
        tap("icon_balance");
        assertEquals(CALL + "*166#", next());
    }

    @Test
    public void balanceAndHotlineFollowTheSimAndSayWhenItHasNoCode() {
        // With isData true, the 42001 SIM checks the balance by SMS, while 42003 dials.
        prefs().edit().putBoolean("isData", true).commit();
        simReady("42001", "sa");
        tap("icon_balance");
        assertEquals(SMS + "1103 BAL", next());
        simReady("42003", "sa");
        tap("icon_balance");
        assertEquals(CALL + "*166#", next());
        tap("icon_hotLine");
        assertEquals(CALL + "1202", next());

        prefs().edit().putBoolean("isData", false).commit();
        // For this SIM, with isData false, both shortcuts only show a toast and start nothing.
        simReady("00101", "us");
        tap("icon_balance");
        assertSaid(app.getString(R.string.check_balance_not_available));
        tap("icon_hotLine");
        assertSaid(app.getString(R.string.not_hotline_available));

        // In the demo environment the simulated code replaces the SIM's. The hotline then dials
        // 1203, and a toast shows the code.
        prefs().edit().putString("env", "demo").putString("simulatedMccMnc", "42001").commit();
        tap("icon_hotLine");
        assertEquals(CALL + "1203", next());
        assertEquals("USSD = 1203", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callMeSuggestsNumbersOnlyDialsTheTypedNumberAndCloses() {
        simReady("42004", "sa");
        Contact phone = new Contact(), mail = new Contact();
        phone.setType("Phone");
        phone.setValue("0551234567");
        mail.setType("Email");
        mail.setValue("sami@example.com");
        new ContactsRepository(app).InsertOrders(Arrays.asList(phone, mail));
        tap("icon_callMe");
        // A second tap does not add a second overlay.
        tap("icon_callMe");
        assertEquals(1, overlays().size());
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).type);
        AutoCompleteTextView number = overlays().get(0).findViewById(R.id.fragment_send_auto_text_view);
        // Only the phone contact is suggested; the email contact is left out.
        assertEquals(1, number.getAdapter().getCount());
        assertEquals("0551234567", ((Contact) number.getAdapter().getItem(0)).getValue());

        type(R.id.fragment_send_auto_text_view, "0551234567");
        click(R.id.btn_transfercedit);
        // The typed number is dialled inside the call-me code, and sending closes the overlay.
        assertEquals(CALL + "*177*0551234567#", next());
        assertTrue(overlays().isEmpty());
        tap("icon_callMe");
        // Close removes the overlay and starts nothing.
        click(R.id.close);
        assertTrue(overlays().isEmpty());
        assertNull(next());
    }

    @Test
    public void transferNeedsNumberAndAmountThenDialsOrTextsTheOperatorsNumber() {
        // Each pair gives a SIM code and the number its transfer SMS goes to, with null where the
        // transfer is dialled instead.
        for (String[] sim : new String[][]{{"42004", null}, {"42001", "1313"}, {"42003", "1199"}}) {
            simReady(sim[0], "sa");
            tap("icon_transfer");
            type(R.id.fragment_send_auto_text_view, "0551234567");
            click(R.id.btn_transfercedit);
            // With a number but no amount, the service refuses with an error toast and keeps the
            // overlay open.
            assertSaid(app.getString(R.string.transfer_credit_error));
            type(R.id.et_tranferamount, "10");
            click(R.id.btn_transfercedit);
            assertEquals(sim[1] == null ? CALL + "*133*0551234567*10#" : SMS + sim[1] + " TRANSFER 0551234567 10", next());
            assertTrue(overlays().isEmpty());
        }
    }

    @Test
    public void cameraScansWhenConnectedElseItsOverlayRechargesOrOpensSettings() {
        simReady("42004", "sa");
        // The ID preference becomes the last field of the recharge code.
        prefs().edit().putString("ID", "1012345678").commit();
        tap("icon_camera");
        // When connected, the camera shortcut starts both Camera2Activity and the main screen.
        assertEquals(".Camera2Activity .NavigationDrawerActivity", next() + " " + next());

        // With no active network, the camera shortcut shows the recharge overlay instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap("icon_camera");
        type(R.id.et_iso, "12345678901234");
        click(R.id.btn_recharge);
        // Recharge dials the typed number and the stored ID inside the *100* code, then closes the
        // overlay.
        assertEquals(CALL + "*100*12345678901234*1012345678#", next());
        assertTrue(overlays().isEmpty());
        tap("icon_camera");
        // The activate button opens the system settings and closes the overlay.
        click(R.id.btn_activiate);
        assertEquals(Settings.ACTION_SETTINGS, next());
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void screenShortcutsOpenTheMainScreenAndThenTheirScreen() {
        String opened = "";
        for (String tag : new String[]{"icon_mic", "icon_callDuration", "icon_mobileData", "icon_wifiData", "logo"}) {
            tap(tag);
            // Drains every activity that each tap started.
            for (String next = next(); next != null; next = next()) opened += next + " ";
        }
        // Each screen shortcut opens its screen and the main screen. Call duration opens usage
        // history at page 0, mobile and Wi-Fi data at page 1, and the logo opens only the main
        // screen.
        assertEquals(".VoiceActivity .NavigationDrawerActivity .UsageHistoryActivity0 .NavigationDrawerActivity .UsageHistoryActivity1 "
                + ".NavigationDrawerActivity .UsageHistoryActivity1 .NavigationDrawerActivity .NavigationDrawerActivity", opened.trim());
        // The logo tap also records that the main screen was opened from the bar.
        assertTrue(prefs().getBoolean("fromLogoNotificationService", false));
    }
}
