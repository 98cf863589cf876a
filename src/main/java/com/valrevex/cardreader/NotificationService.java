/*
 * Runs as a started and bound Android service that turns notification actions into carrier
 * operations. It takes the SIM's MCC+MNC, or a simulated one when the "env" preference is "demo",
 * and finds the matching entry in the bundled country_properties.json, parsed with Gson. It then
 * fills that entry's USSD templates to dial balance, hotline, call-me, transfer or voucher codes.
 * onStartCommand dispatches on the action string, collapsing the notification shade first, then
 * either starts activities or shows a floating overlay dialog. Three WindowManager fields act as
 * "shown" flags for the call-me, transfer and no-connection overlays; the inflated views behind
 * them are kept and reused across shows.
 */
package com.valrevex.cardreader;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevex.cardreader.Database.Repositories.ContactsRepository;
import com.valrevex.cardreader.util.ConfigManager;
import com.valrevex.cardreader.util.ContactAdapter;
import com.valrevex.cardreader.util.FlurryLog;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import usage.Models.Contact;

public class NotificationService extends Service {

    /**
     * Returned from onBind; its getService hands bound clients this same service instance, so they
     * can call methods such as checkBalance directly.
     */
    private final IBinder mBinder = new NotificationBinder();
    String TAG = NotificationService.class.getName();

    /**
     * Each is non-null only while its overlay is attached (1 call-me, 2 transfer, 3
     * no-connection); callers test it before showing so the same view is not added to the window
     * manager twice.
     */
    WindowManager windowManager1, windowManager2, windowManager3;
    /**
     * Inflated on first show and kept for later shows, which is why the click handlers clear the
     * text fields before removing a view.
     */
    View mInflate1 = null, mInflate2 = null, mInflate3 = null;

    /**
     * A Flurry session is opened and closed around each command. Any exception from a handler is
     * printed and swallowed here, so a failed overlay or dial never escapes the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            FlurryAgent.init(this, FlurryLog.APP_KEY);
            FlurryAgent.onStartSession(this);

            if (intent != null) {
                String action = intent.getAction();
                // Each branch matches one exact action string; any other action falls through and
                // only the analytics session runs.
                if (action.equals("com.valrevex.cardreader.action.startService")) {
                    // nothing to do for the plain start action
                } else if (action.equals("com.valrevex.cardreader.action.logoNotification")) {
                    SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    // apply() updates the in-memory preferences at once, so the flag is already
                    // true when the launched activity reads the same default preferences, even
                    // before the disk write finishes.
                    mSharedPreferences.edit().putBoolean("fromLogoNotificationService", true).apply();
                    // Collapses the shade first so the dialer, activity or overlay that follows is
                    // not hidden behind it.
                    closeNotificationBar();
                    startActivity(new Intent(this, NavigationDrawerActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                } else if (action.equals("com.valrevex.cardreader.action.checkBalance")) {
                    closeNotificationBar();
                    checkBalance();
                } else if (action.equals("com.valrevex.cardreader.action.hotLine")) {
                    closeNotificationBar();
                    hotLine();
                } else if (action.equals("com.valrevex.cardreader.action.callMe")) {
                    closeNotificationBar();
                    // A tap while the call-me overlay is already attached does nothing, which
                    // keeps the single reused view from being added twice.
                    if (windowManager1 == null) {
                        showDialogCallMe();
                    }

                } else if (action.equals("com.valrevex.cardreader.action.transferCredit")) {
                    closeNotificationBar();
                    if (windowManager2 == null) {
                        showDialogTransfer();
                    }

                } else if (action.equals("com.valrevex.cardreader.action.camera")) {
                    closeNotificationBar();
                    startCamera();

                } else if (action.equals("com.valrevex.cardreader.action.voice")) {
                    closeNotificationBar();
                    Intent intentMain = new Intent(this, NavigationDrawerActivity.class);
                    Intent intentListen = new Intent(this, VoiceActivity.class);
                    // The drawer activity is started first and the voice activity second, so the
                    // voice screen lands on top of it.
                    startActivity(intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    startActivity(intentListen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


                } else if (action.equals("com.valrevex.cardreader.action.callusage")) {
                    closeNotificationBar();
                    Intent intentMain = new Intent(this, NavigationDrawerActivity.class);
                    // Call usage opens page 0; both the mobile data and the wifi actions open page
                    // 1 of the same activity.
                    Intent intentUsage = new Intent(this, UsageHistoryActivity.class).putExtra("page", 0);
                    startActivity(intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    startActivity(intentUsage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


                } else if (action.equals("com.valrevex.cardreader.action.mobileDataUsage") ||
                        action.equals("com.valrevex.cardreader.action.wifiUsage")) {
                    closeNotificationBar();
                    Intent intentMain = new Intent(this, NavigationDrawerActivity.class);
                    Intent intentUsage = new Intent(this, UsageHistoryActivity.class).putExtra("page", 1);
                    startActivity(intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    startActivity(intentUsage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


                }
            }

            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed,
        // because each command is a one-shot action.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Only logs a warning.
     */
    private void stop() {
        Log.w(getClass().getName(), "Got to stop()!");
    }

    /**
     * Finds the SIM's table entry and requests the balance: by SMS when the "isData" preference is
     * set, otherwise by dialing the entry's USSD code. Every failure, including an unreadable
     * asset, is printed by the outer catch.
     */
    public void checkBalance() {
        try {
            SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String env = mSharedPreferences.getString("env", "");
            String mccmnc = "";

            // In the "demo" environment the code comes from the "simulatedMccMnc" preference
            // instead of the SIM, so any table entry can be exercised on any device.
            if (!env.equals("demo")) {
                mccmnc = ConfigManager.instance().getSimMccMnc(this, env);
            } else {
                mccmnc = mSharedPreferences.getString("simulatedMccMnc", "");
            }

            String balanceUSSD = "";

            String balanceCheckSMS = "";
            String balanceCheckCommand = "";


            Gson gson = new Gson();
            // If the asset cannot be read, loadJSONFromAsset returns null and Gson yields null, so
            // obj.getData() throws and the outer catch stops before anything is dialed.
            USSDCommands obj = gson.fromJson(loadJSONFromAsset(), USSDCommands.class);

            Boolean isData = mSharedPreferences.getBoolean("isData", false);

            // The key is mcc and MNC concatenated, e.g. "123" and "45" give "12345". The loop does
            // not break, so when several entries share a key the last one wins; with no match the
            // fields stay "".
            ArrayList<Data> d = obj.getData();
            for (int i = 0; i < d.size(); i++) {
                String MCCMNC = d.get(i).getMcc() + d.get(i).getMNC();
                if (mccmnc.equals(MCCMNC)) {
                    balanceUSSD = d.get(i).getBalanceUSSD();


                    balanceCheckCommand = d.get(i).getbalanceCheckCommand();
                    balanceCheckSMS = d.get(i).getbalanceCheckSMS();
                }
                Log.i("v", " = " + balanceUSSD);
            }

            // With "isData" set, the request goes through the messaging composer using the entry's
            // SMS number and command. SIM code 42003 is excluded and always takes the USSD path.
            if (isData && !mccmnc.equals("42003")) {
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.putExtra("address", balanceCheckSMS + "");
                    sendIntent.putExtra("sms_body", balanceCheckCommand + "");
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "SMS faild, please try again later!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else if (balanceUSSD.contains("*")) {
                // The trailing '#' goes through Uri.encode as %23 because a raw '#' would start
                // the URI fragment. E.g. "*100" is dialed as tel:*100%23.
                startActivity(new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + balanceUSSD + Uri.encode("#"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                if (env.equals("demo")) {
                    Toast.makeText(this, "balance me ussd = " + balanceUSSD + Uri.encode("#"), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "" + getResources().getString(R.string.check_balance_not_available), Toast.LENGTH_SHORT).show();
            }

            // Logged on every path, including when balanceUSSD is still "" because nothing
            // matched.
            FlurryLog.setUserPressBalance(ConfigManager.instance().isNetworkConnected(this) + "", balanceUSSD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the whole asset decoded as UTF-8, or null when opening or reading throws. Callers
     * re-read and re-parse it on every use rather than caching it.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("country_properties.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public void closeNotificationBar() {
        // ACTION_CLOSE_SYSTEM_DIALOGS asks the system to collapse the notification shade and other
        // system dialogs.
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(it);
    }

    /**
     * Shows the call-me overlay. The MCC+MNC and env are resolved once here, when the dialog
     * opens, and captured by the click handlers. If addView throws, the flag is reset and the
     * exception goes back to onStartCommand's catch.
     */
    public void showDialogCallMe() {
        FlurryLog.setUserPressCallme(ConfigManager.checkNetworkConnection(this), "" + ConfigManager.instance().isBluetoothEnabled(), "", "");

        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String env = mSharedPreferences.getString("env", "");
        String mccmnc = "";

        if (env.equals("demo") == false) {
            mccmnc = ConfigManager.instance().getSimMccMnc(this, env);
        } else {
            mccmnc = mSharedPreferences.getString("simulatedMccMnc", "");
        }

        // Set before addView so it marks the dialog as shown; the catch around addView clears it
        // again if attaching fails.
        windowManager1 = (WindowManager) getSystemService(WINDOW_SERVICE);

        if (mInflate1 == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            mInflate1 = inflater.inflate(R.layout.dialog_callme, null);
        }

        // Background, title and close button are set on every show, not only right after
        // inflation.
        LinearLayout layoutCallMe = mInflate1.findViewById(R.id.layoutCallMe);
        layoutCallMe.setBackgroundResource(R.drawable.border_layout);
        TextView textView = mInflate1.findViewById(R.id.titleCallMe);
        textView.setVisibility(View.VISIBLE);
        Button close = mInflate1.findViewById(R.id.close);
        close.setVisibility(View.VISIBLE);

        Button Call_me = mInflate1.findViewById(R.id.btn_transfercedit);

        AutoCompleteTextView chosenNb = (AutoCompleteTextView) mInflate1.findViewById(R.id.fragment_send_auto_text_view);

        ContactsRepository contactsRepository = new ContactsRepository(this);
        List<Contact> listContacts = contactsRepository.getAll();

        ArrayList<Contact> contacts = new ArrayList<Contact>();

        if (listContacts != null) {
            for (Contact contact : listContacts) {
                // Contacts of type "Email" are left out because the chosen text is put into a
                // phone-number template.
                if (!contact.getType().equalsIgnoreCase("Email")) {
                    contacts.add(contact);
                }
            }
            if (contacts != null) {
                ContactAdapter contactAdapter = new ContactAdapter(this, R.layout.contact_list, contacts);
                chosenNb.setAdapter(contactAdapter);
            }
        }


        // A full-width, centred, translucent TYPE_PHONE window that blurs what is behind it. It
        // draws above other apps, which needs the overlay permission; a refused addView lands in
        // the catch below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;

        try {
            windowManager1.addView(mInflate1, params);
        } catch (RuntimeException e) {
            // Cleared so that the next tap can try to show the dialog again.
            windowManager1 = null;
            // Rethrown after the reset so onStartCommand's catch prints it, and the next call-me
            // action tries again.
            throw e;
        }


        // An effectively final copy is needed because the anonymous listener captures it.
        String simMccMnc = mccmnc;
        Call_me.setOnClickListener(new View.OnClickListener() {

            // Re-parses the table on each click and puts the typed text in place of
            // {$phone_number}. E.g. a template "*123*{$phone_number}" with "5551234" typed dials
            // tel:*123*5551234%23. Without a '*' in the result, a toast is shown and the overlay
            // stays open.
            public void onClick(View v) {

                Gson gson = new Gson();
                USSDCommands obj = gson.fromJson(loadJSONFromAsset(), USSDCommands.class);

                String callMeUSSD = "";

                ArrayList<Data> d = obj.getData();
                for (int i = 0; i < d.size(); i++) {
                    String MCCMNC = (d.get(i).getMcc() + d.get(i).getMNC());
                    if (simMccMnc.equals(MCCMNC)) {
                        Log.i("log", " = " + MCCMNC + " + " + simMccMnc);
                        callMeUSSD = d.get(i).getCallmeUSSD();
                        if (callMeUSSD.contains("{$phone_number}")) {
                            callMeUSSD = callMeUSSD.replace("{$phone_number}", "" + chosenNb.getText().toString());
                        }
                    }
                    Log.i("v", " = " + callMeUSSD);
                }

                if (callMeUSSD.contains("*")) {

                    FlurryLog.userRequestedCallMe(chosenNb.getText().toString(), "" + callMeUSSD);
                    startActivity(new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + callMeUSSD + Uri.encode("#"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    chosenNb.setText("");
                    // Removing the view and clearing the flag together lets the next call-me
                    // action show the dialog again.
                    windowManager1.removeView(mInflate1);
                    windowManager1 = null;
                    // env was read when the dialog opened, not at click time.
                    if (env.equals("demo")) {
                        Toast.makeText(NotificationService.this, "USSD = " + callMeUSSD, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(NotificationService.this, "" + getResources().getString(R.string.call_me_not_available), Toast.LENGTH_LONG).show();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The typed number is cleared so the reused view opens empty next time.
                chosenNb.setText("");
                windowManager1.removeView(mInflate1);
                windowManager1 = null;
            }
        });

    }

    /**
     * Shows the transfer overlay in the same way as the call-me dialog, with a second field for
     * the amount. It captures the SIM code and env at show time and resets windowManager2 if
     * attaching fails.
     */
    public void showDialogTransfer() {
        FlurryLog.setUserPressTransfer(ConfigManager.checkNetworkConnection(this), "" + ConfigManager.instance().isBluetoothEnabled(), "", "");
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String env = mSharedPreferences.getString("env", "");

        String mccmnc = "";

        if (!env.equals("demo")) {
            mccmnc = ConfigManager.instance().getSimMccMnc(this, env);
        } else {
            mccmnc = mSharedPreferences.getString("simulatedMccMnc", "");
        }

        windowManager2 = (WindowManager) getSystemService(WINDOW_SERVICE);

        if (mInflate2 == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            mInflate2 = inflater.inflate(R.layout.dialog_tranfer, null);
        }

        LinearLayout layoutTransfer = mInflate2.findViewById(R.id.layoutTransfer);
        layoutTransfer.setBackgroundResource(R.drawable.border_layout);
        TextView textView = mInflate2.findViewById(R.id.titleTransferCredit);
        textView.setVisibility(View.VISIBLE);
        Button close = mInflate2.findViewById(R.id.close);
        close.setVisibility(View.VISIBLE);
        AutoCompleteTextView chosenNb = (AutoCompleteTextView) mInflate2.findViewById(R.id.fragment_send_auto_text_view);
        Button btn_transferCredit = (Button) mInflate2.findViewById(R.id.btn_transfercedit);
        EditText et_tranferamount = (EditText) mInflate2.findViewById(R.id.et_tranferamount);

        ContactsRepository contactsRepository = new ContactsRepository(this);
        List<Contact> listContacts = contactsRepository.getAll();

        ArrayList<Contact> contacts = new ArrayList<Contact>();


        if (listContacts != null) {
            for (Contact contact : listContacts) {
                if (!contact.getType().equalsIgnoreCase("Email")) {
                    contacts.add(contact);
                }
            }

            if (contacts != null) {
                ContactAdapter contactAdapter = new ContactAdapter(this, R.layout.contact_list, contacts);
                chosenNb.setAdapter(contactAdapter);
            }
        }


        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;

        try {
            windowManager2.addView(mInflate2, params);
        } catch (RuntimeException e) {
            // Cleared so that the next tap can try to show the dialog again.
            windowManager2 = null;
            throw e;
        }

        String simMccMnc = mccmnc;
        btn_transferCredit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both the number and the amount must be non-empty; otherwise the transfer error
                // toast is shown and nothing is looked up.
                if (chosenNb.length() != 0 && et_tranferamount.length() != 0) {

                    Gson gson = new Gson();
                    USSDCommands obj = gson.fromJson(loadJSONFromAsset(), USSDCommands.class);

                    String transferUSSD = "";

                    ArrayList<Data> d = obj.getData();
                    for (int i = 0; i < d.size(); i++) {
                        String MCCMNC = (d.get(i).getMcc() + d.get(i).getMNC());
                        if (simMccMnc.equals(MCCMNC)) {
                            Log.i("log", " = " + MCCMNC + " + " + simMccMnc);
                            transferUSSD = d.get(i).gettransferUSSD();
                            // {$phone_number} and {$amount} are replaced independently, so a
                            // template may use either or both.
                            if (transferUSSD.contains("{$phone_number}")) {
                                transferUSSD = transferUSSD.replace("{$phone_number}", "" + chosenNb.getText().toString());
                            }
                            if (transferUSSD.contains("{$amount}")) {
                                transferUSSD = transferUSSD.replace("{$amount}", "" + et_tranferamount.getText().toString());
                            }
                        }
                        Log.i("v", " = " + transferUSSD);
                    }

                    // Here any result longer than one character counts as available, rather than
                    // the '*' test used for call-me.
                    if (transferUSSD.length() > 1) {
                        FlurryLog.userTransferCredit("" + chosenNb.getText().toString(), "" + et_tranferamount.getText().toString(), "" + transferUSSD);
                        chosenNb.setText("");
                        et_tranferamount.setText("");
                        // The overlay is closed before either the SMS or the dial path runs, so
                        // both leave it dismissed.
                        windowManager2.removeView(mInflate2);
                        windowManager2 = null;
                        // A "sms1313" or "sms1199" marker in the template switches to SMS. Every
                        // copy of the marker is removed and the rest becomes the body sent to that
                        // number; e.g. "sms1313 5551234 10" gives body " 5551234 10" to 1313. The
                        // 1313 check runs first.
                        if (transferUSSD.contains("sms1313")) {
                            transferUSSD = transferUSSD.replace("sms1313", "");
                            sendSMS("1313", transferUSSD);
                        } else if (transferUSSD.contains("sms1199")) {
                            transferUSSD = transferUSSD.replace("sms1199", "");
                            sendSMS("1199", transferUSSD);
                        } else {
                            // Without a marker, the filled code is dialed with the '#' encoded as
                            // %23.
                            startActivity(new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" + transferUSSD + Uri.encode("#"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            if (env.equals("demo")) {
                                Toast.makeText(NotificationService.this, "USSD = " + transferUSSD + Uri.encode("#"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(NotificationService.this, "" + getResources().getString(R.string.transfer_credit_not_available), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(NotificationService.this, "" + getResources().getString(R.string.transfer_credit_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chosenNb.setText("");
                et_tranferamount.setText("");
                windowManager2.removeView(mInflate2);
                windowManager2 = null;
            }
        });

    }

    /**
     * Opens the messaging app's composer with the address and body filled in. The message is only
     * sent if the user sends it from there.
     */
    public void sendSMS(String phoneNumber, String body) {

        Intent smsIntent = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.putExtra("address", phoneNumber);
        smsIntent.putExtra("sms_body", body);
        startActivity(smsIntent);
    }


    /**
     * Dials the hotline number of the matching table entry. Unlike the USSD paths, it appends no
     * '#'. This method has no catch of its own, so failures surface in onStartCommand's catch.
     */
    public void hotLine() {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String env = mSharedPreferences.getString("env", "");

        String mccmnc = "";

        if (!env.equals("demo")) {
            mccmnc = ConfigManager.instance().getSimMccMnc(this, env);
        } else {
            mccmnc = mSharedPreferences.getString("simulatedMccMnc", "");
        }


        Gson gson = new Gson();
        USSDCommands obj = gson.fromJson(loadJSONFromAsset(), USSDCommands.class);

        String Hotline = "";

        ArrayList<Data> d = obj.getData();
        for (int i = 0; i < d.size(); i++) {
            String MCCMNC = d.get(i).getMcc() + d.get(i).getMNC();
            if (mccmnc.equals(MCCMNC)) {
                Log.i("log", " = " + MCCMNC + " + " + mccmnc);
                Hotline = d.get(i).getHotline();
            }
            Log.i("v", " = " + Hotline);
        }
        // More than one character is required, so an empty value from a missed match shows the
        // no-hotline toast.
        if (Hotline.length() > 1) {
            startActivity(new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + Hotline)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            if (env.equals("demo")) {
                Toast.makeText(this, "USSD = " + Hotline, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "" + getResources().getString(R.string.not_hotline_available), Toast.LENGTH_SHORT).show();
        }
        // Logged after dialing or the toast, with the hotline value even when it is empty.
        FlurryLog.setUserPressHotline(ConfigManager.instance().isNetworkConnected(getApplicationContext()) + "", Hotline);

    }

    /**
     * With a network connection it opens the drawer activity and then a camera activity. Without
     * one it shows a no-connection overlay offering a recharge by USSD, the system settings, or
     * dismissal.
     */
    public void startCamera() {
        FlurryLog.setUserPressCamera(ConfigManager.checkNetworkConnection(this), "" + ConfigManager.instance().isBluetoothEnabled(), "", "");
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String env = mSharedPreferences.getString("env", "");

        String mccmnc = "";

        if (!env.equals("demo")) {
            mccmnc = ConfigManager.instance().getSimMccMnc(this, env);
        } else {
            mccmnc = mSharedPreferences.getString("simulatedMccMnc", "");
        }
        // Single-element arrays let the anonymous listeners write and read these locals. The ID is
        // read once, when the overlay is shown.
        final String[] ussd = {""};
        final String[] id = {mSharedPreferences.getString("ID", "")};

        if (ConfigManager.instance().isNetworkConnected(this)) {
            int currentapiVersion = Build.VERSION.SDK_INT;
            Intent intent = new Intent(this, NavigationDrawerActivity.class);
            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Camera2Activity is used from LOLLIPOP (API 21) on; older versions get
            // Camera1Activity.
            if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                startActivity(new Intent(this, Camera2Activity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                startActivity(new Intent(this, Camera1Activity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else {

            // The whole overlay setup is skipped while the no-connection dialog is already
            // attached.
            if (windowManager3 == null) {
                windowManager3 = (WindowManager) getSystemService(WINDOW_SERVICE);

                if (mInflate3 == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    mInflate3 = inflater.inflate(R.layout.dialog_data_conncection, null);
                }

                LinearLayout layout_no_connection = mInflate3.findViewById(R.id.no_connection_layout);
                layout_no_connection.setBackgroundResource(R.drawable.border_layout);
                Button btn_activate = (Button) mInflate3.findViewById(R.id.btn_activiate);
                Button btn_recharge = (Button) mInflate3.findViewById(R.id.btn_recharge);
                EditText et_vouchernumber = (EditText) mInflate3.findViewById(R.id.et_iso);
                TextView textView = mInflate3.findViewById(R.id.titleCameraNoInternet);
                textView.setVisibility(View.VISIBLE);
                Button button_ok = mInflate3.findViewById(R.id.text_ok);
                button_ok.setVisibility(View.VISIBLE);

                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                        PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.CENTER;

                try {
                    // If attaching fails, the flag is reset and the exception rethrown to
                    // onStartCommand, as in the other dialogs.
                    windowManager3.addView(mInflate3, params);
                } catch (RuntimeException e) {
                    // Cleared so that the next tap can try to show the dialog again.
                    windowManager3 = null;
                    throw e;
                }

                String simMccMnc = mccmnc;

                // Fills the matching entry's template: {$id_number} with the stored "ID",
                // {$voucher_number} with the typed voucher, and {$card_number} with "". The
                // overlay is then removed and the result dialed on every click, with no check on
                // the built code.
                btn_recharge.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {


                        Gson gson = new Gson();
                        USSDCommands obj = gson.fromJson(loadJSONFromAsset(), USSDCommands.class);


                        ArrayList<Data> d = obj.getData();
                        for (int i = 0; i < d.size(); i++) {
                            String MCCMNC = (d.get(i).getMcc() + d.get(i).getMNC());
                            if (simMccMnc.equals(MCCMNC)) {
                                Log.i("log", " = " + MCCMNC + " + " + simMccMnc);
                                ussd[0] = d.get(i).getUSSD();

                                if (ussd[0].contains("{$id_number}"))
                                    ussd[0] = ussd[0].replace("{$id_number}", "" + id[0]);

                                if (ussd[0].contains("{$voucher_number}"))
                                    ussd[0] = ussd[0].replace("{$voucher_number}", "" + et_vouchernumber.getText().toString());

                                if (ussd[0].contains("{$card_number}"))
                                    ussd[0] = ussd[0].replace("{$card_number}", "");
                            }

                            Log.i("v", " = " + ussd[0]);
                        }
                        // Removed before the call starts so the dialer is not covered by the
                        // overlay.
                        windowManager3.removeView(mInflate3);
                        windowManager3 = null;
                        FlurryLog.userCameraRedeemNoInternet(ussd[0], "false");
                        startActivity(new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + ussd[0] + Uri.encode("#"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


                    }
                });
                // Logs the current ussd[0] with "true", closes the overlay and opens the system
                // Settings screen so connectivity can be switched on.
                btn_activate.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {


                        FlurryLog.userCameraRedeemNoInternet(ussd[0], "true");
                        windowManager3.removeView(mInflate3);
                        windowManager3 = null;
                        Intent intent = new Intent(Settings.ACTION_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                });

                button_ok.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // The voucher text is cleared because the inflated view is reused on the
                        // next show.
                        et_vouchernumber.setText("");
                        windowManager3.removeView(mInflate3);
                        windowManager3 = null;
                    }
                });
            }
        }
    }

    /**
     * Binder returned by onBind; getService gives bound clients the enclosing service instance.
     */
    public class NotificationBinder extends Binder {
        public NotificationService getService() {
            return NotificationService.this;
        }
    }
}
