/*
 * Shows the card photo saved by the camera screen and sends it, with SIM and device identifiers,
 * to a recognition endpoint as soon as the screen opens. When that request finishes, the
 * recognized code is placed in an editable field and the redeem button is enabled. Pressing redeem
 * posts the code and the stored reference id to a redeem endpoint; its reply leads to
 * generateUSSD. That method finds the operator entry in a bundled JSON asset whose MCC plus MNC
 * equals the current mccmnc, fills the entry's templates, and either dials a USSD string or opens
 * an SMS composer. The fields refId, mccmnc, id, ussd and successrechargevalue carry state between
 * onCreate and these asynchronous callbacks.
 */
package com.valrevex.cardreader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrevex.cardreader.util.ConfigManager;
import com.valrevex.cardreader.util.FlurryLog;
import com.valrevex.cardreader.util.MultiPartRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * Runs the scan, redeem and recharge flow for one captured card image; a new instance is started
 * for each retake, because the retake path finishes this one.
 */
public class RedeemActivity extends BaseActivity {
    EditText et_redeem;
    Button btn_redeem;
    ImageView img;
    /**
     * Holds the last dial string built, either by the offline dialog or by generateUSSD; it stays
     * null until a matching operator entry is found.
     */
    String ussd;
    /**
     * Operator key compared against the concatenated mcc and MNC of each asset entry, for example
     * mcc "123" and MNC "45" give "12345".
     */
    String mccmnc;
    FrameLayout iv_retakeImage;
    TextView processing;
    TextView tv_retake_picture;
    ProgressBar progressBar;
    SharedPreferences preferences;
    Bitmap image;
    /**
     * Filled only from a matching asset entry in generateUSSD; if no entry matches they keep their
     * empty defaults, and the SMS path sends empty extras.
     */
    String operatorNumberRecharge = "";
    String dataOnlyRechargeUSSD = "";
    /**
     * Substituted for the {$card_number} placeholder; nothing in this class assigns it after this
     * initializer.
     */
    String phoneNumber = " ";
    /**
     * The redeem callbacks dismiss it only when it is non-null.
     */
    ProgressDialog progressDialog;
    String id;
    /**
     * Reference returned by the recognition reply and sent as "id" on redeem; it starts from the
     * value saved by an earlier scan.
     */
    String refId;
    StringBuilder s;
    /**
     * Count of successful recognition replies, kept in preferences under "successrecharge";
     * onCreate reads it before any reply can arrive, since Volley delivers replies on the main
     * thread after onCreate returns.
     */
    Float successrechargevalue;
    ImageView image_retake;

    /**
     * Builds the screen, starts the upload, then resolves mccmnc, the ids and the listeners; the
     * prompt checks at the end use the stored counter as it was before this scan.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        processing = (TextView) findViewById(R.id.processing);
        tv_retake_picture = (TextView) findViewById(R.id.tv_retake_picture);
        et_redeem = (EditText) findViewById(R.id.editText1);
        img = (ImageView) findViewById(R.id.imageView1);
        btn_redeem = (Button) findViewById(R.id.redeem_button);
        iv_retakeImage = (FrameLayout) findViewById(R.id.iv_camera);
        image_retake = (ImageView) findViewById(R.id.image_retake);
        // Both stay disabled until the recognition request ends; its success and error callbacks
        // both enable them again, so the user can still type a code by hand after a failure.
        btn_redeem.setEnabled(false);
        et_redeem.setEnabled(false);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // These identifiers are sent as multipart fields with the image; they are not used
        // elsewhere in this screen.
        String imsi = ConfigManager.instance().getSimIMSI(this);
        String imei_main = ConfigManager.instance().getDeviceId(this);
        String imei_dual = ConfigManager.instance().getMultiSimsImei(this);
        String phonenumber = preferences.getString("phonenumber", "");
        String autofocus_supported = preferences.getString("autofocus_supported", "");
        String resolution = preferences.getString("resolution", "");
        String personal_id = preferences.getString("ID", "");
        String directoryPath = Environment.getExternalStorageDirectory() + "/Documents/examplecorp/ocr/cropped-image.jpg";
        File file = new File(directoryPath);
        // This is the crop written by the camera screen, rotated upright from its EXIF tag, or
        // null when it cannot be read.
        image = generateRotatedImage(file);
        // If the package lookup fails, version stays empty and an empty appVersion is uploaded.
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The request is only queued here, so the lines below still run before either callback can
        // touch the views or fields.
        card_code_request(image, imsi, imei_main, imei_dual, phonenumber, autofocus_supported, resolution, personal_id, version);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String env = prefs.getString("env", "");
        // Any env other than "demo" reads the real SIM value; demo uses a stored simulated key, so
        // the USSD lookup can be tested without a matching SIM.
        if (!env.equals("demo")) {
            mccmnc = ConfigManager.instance().getSimMccMnc(this, env);
        } else {
            mccmnc = prefs.getString("simulatedMccMnc", "");
        }
        // id fills the {$id_number} placeholders; refId is only the saved starting value and is
        // replaced by the recognition reply.
        id = preferences.getString("ID", "");
        refId = preferences.getString("refId", "");
        // The bitmap may be null when the crop could not be decoded, which leaves the view without
        // an image.
        if (img != null) {
            img.setImageBitmap(image);
        }
        // Tapping the field only logs that the user edited the number; the text itself is
        // untouched.
        et_redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String ID = PreferenceManager.getDefaultSharedPreferences(RedeemActivity.this).getString("ID", "");
                FlurryLog.userEditNumber(ID);
            }
        });
        // Returning false lets the editor's default action run after the keyboard is hidden.
        et_redeem.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //  Hide Soft Keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_redeem.getWindowToken(), 0);
                }
                return false;
            }
        });
        // refId is read when the button is clicked, so it is the value from the recognition reply
        // if one arrived; spaces are removed, for example "1234 5678" becomes "12345678".
        btn_redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                redeemProcess(refId + "", et_redeem.getText().toString().replaceAll(" ", "") + "");
                FlurryLog.setUserRedeem(et_redeem.getText().toString());
            }
        });
        // A retake with a network opens a camera screen and finishes this one; API 21 and above
        // get Camera2Activity, older devices get Camera1Activity.
        iv_retakeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryLog.setUserRetakePicture("true");
                if (ConfigManager.instance().isNetworkConnected(RedeemActivity.this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // CLEAR_TOP removes any screens above an existing camera screen in the
                        // task, and the id extra carries the stored ID on to the next scan.
                        Intent i = new Intent(RedeemActivity.this, Camera2Activity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("id", id + "");
                        startActivity(i);
                        finish();
                    } else {
                        Intent i = new Intent(RedeemActivity.this, Camera1Activity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("id", id + "");
                        startActivity(i);
                        finish();
                    }
                } else {
                    // Without a connection, a dialog lets the user either dial the recharge string
                    // directly with a voucher typed into it or open the system settings.
                    boolean wrapInScrollView = true;
                    MaterialDialog dialog = new MaterialDialog.Builder(RedeemActivity.this)
                            .title(getResources().getString((R.string.no_data_connection)))
                            .titleColor(ResourcesCompat.getColor(getResources(), R.color.green, getTheme()))
                            .customView(R.layout.dialog_data_conncection, wrapInScrollView)
                            .positiveText(getResources().getString(R.string.ok))
                            .show();
                    View view = dialog.getCustomView();
                    Button btn_activate = (Button) view.findViewById(R.id.btn_activiate);
                    Button btn_recharge = (Button) view.findViewById(R.id.btn_recharge);
                    final EditText et_vouchernumber = (EditText) view.findViewById(R.id.et_iso);
                    btn_recharge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every entry is checked, so when several share the same key the last
                            // one wins; if none matches, ussd keeps its earlier value.
                            Gson gson = new Gson();
                            USSDCommands obj = gson.fromJson(loadJSONFromAsset(), USSDCommands.class);
                            ArrayList<Data> d = obj.getData();
                            for (int i = 0; i < d.size(); i++) {
                                String MCCMNC = d.get(i).getMcc() + d.get(i).getMNC();
                                if (mccmnc.equals(MCCMNC)) {
                                    Log.i("log", " = " + MCCMNC + " + " + mccmnc);
                                    ussd = d.get(i).getUSSD();
                                    // Placeholders are replaced by plain text substitution; for
                                    // example "*1*{$voucher_number}" with voucher "555" becomes
                                    // "*1*555".
                                    if (ussd.contains("{$id_number}")) {
                                        ussd = ussd.replace("{$id_number}", id + "");
                                    }
                                    if (ussd.contains("{$voucher_number}")) {
                                        ussd = ussd.replace("{$voucher_number}", et_vouchernumber.getText().toString() + "");
                                    }
                                    if (ussd.contains("{$card_number}")) {
                                        ussd = ussd.replace("{$card_number}", phoneNumber + "");
                                    }
                                }
                                Log.i("v", " = " + ussd);
                            }
                            FlurryLog.userCameraRedeemNoInternet(RedeemActivity.this.ussd, "false");
                            // The "#" is percent-encoded as "%23" so the tel URI keeps it as part
                            // of the dial string; ACTION_CALL places the call directly, which
                            // Android permits only with the CALL_PHONE permission.
                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussd + Uri.encode("#"))));
                        }
                    });
                    btn_activate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logs whatever ussd currently holds, which may still be null if no
                            // string has been built yet.
                            FlurryLog.userCameraRedeemNoInternet(RedeemActivity.this.ussd, "true");
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
        // This local variable hides the field of the same name but reads the same default
        // preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RedeemActivity.this);
        successrechargevalue = preferences.getFloat("successrecharge", 0);
        // The Float is unboxed for the comparison, so the rate prompt appears on the first opening
        // after exactly two successful scans and never again once the count passes two.
        if (successrechargevalue == 2) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(RedeemActivity.this);
            alertDialog.setTitle(R.string.rate_us);
            alertDialog.setMessage(R.string.rateus_content);
            alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The store app is tried through the market scheme first; if no app handles
                    // it, ActivityNotFoundException falls back to the web page for the same
                    // package name.
                    final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            });
            alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
        // This share prompt appears on the opening after the third successful scan, for a count of
        // exactly 3.
        if (successrechargevalue == 3) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(RedeemActivity.this);
            alertDialog.setTitle(R.string.promote_app);
            alertDialog.setMessage(R.string.promote_app_content);
            alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String shareBody = getResources().getString(R.string.check_app) + "";
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "4Genies app");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "\n http://app-link.example/share");
                    startActivity(Intent.createChooser(sharingIntent, "Share Via"));
                }
            });
            alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * The toolbar home arrow behaves like the back key; other items go to the parent class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                RedeemActivity.this.onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Reads the whole operator table from assets into a buffer sized by available() and decodes it
     * as UTF-8; it returns null if the asset cannot be opened or read.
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

    /**
     * Posts the reference id and the entered code. Whether the reply is "OK", another status or
     * unparseable JSON, it logs the redeem and calls generateUSSD; only a network or HTTP error
     * ends with a toast and no dial.
     */
    public void redeemProcess(String refId, String redeem_code) {
        String tag_json_obj = "redeemProcess";
        MultiPartRequest multipartRequest;
        // Each value is a StringBody part of the multipart form; no file part is attached, since
        // null is passed as the body below.
        Map<String, ContentBody> params = new HashMap<String, ContentBody>();
        try {
            params.put("id", new StringBody(refId, ContentType.APPLICATION_JSON));
            params.put("redeem_code", new StringBody(new String(redeem_code.getBytes("UTF-8"), "UTF-8"), ContentType.APPLICATION_JSON));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        multipartRequest = new MultiPartRequest(ConfigManager.ExternalConfig.getServerUrl(true) + "cardreader/recognition/card_code_redeem",
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Log.d("VolleyRequest", "Error: " + error.getMessage() + " / " + error + " / " + response);
                        Toast.makeText(RedeemActivity.this, getResources().getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                VolleyLog.d("VolleyRequest", "Success: " + result.toString());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Log.i("message", result + "");
                // status stays empty when the reply is not JSON or has no "status" key, which
                // takes the else branch.
                String status = "";
                try {
                    JSONObject obj = new JSONObject(result);
                    status = obj.getString("status");
                } catch (Throwable e) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                }
                if (status.equals("OK")) {
                    String ID = PreferenceManager.getDefaultSharedPreferences(RedeemActivity.this).getString("ID", "");
                    FlurryLog.userRedeemNumber(ID);
                    generateUSSD();
                } else {
                    Log.i("message", result + "");
                    String ID = PreferenceManager.getDefaultSharedPreferences(RedeemActivity.this).getString("ID", "");
                    FlurryLog.userRedeemNumber(ID);
                    generateUSSD();
                }
            }
        }, null, params);
        // Timeout is 8000 ms and the retry count is 0, so the request is tried once and a slow
        // server reaches the error listener.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        CardReaderApplication.getInstance().addToRequestQueue(multipartRequest, tag_json_obj);
    }

    /**
     * Uploads the image and device details; the reply supplies the recognized code, the new refId
     * and the scan counter update.
     */
    public void card_code_request(Bitmap file, String imsi, String imei_main, String imei_dual, String subscriber_num, String autofocus_supported, String resolution, String personal_id, String appVersion) {
        String tag_json_obj = "json_obj_req";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The bitmap is re-encoded as a JPEG at full quality. The part name "test.jpg" is only the
        // file name given to the upload. Without a bitmap the part is empty and the scan fails.
        if (file != null) {
            file.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        }
        // With no bitmap this is a zero-length array, so the upload still runs with an empty image
        // part.
        byte[] data = bos.toByteArray();
        ByteArrayBody bab = new ByteArrayBody(data, "test.jpg");
        MultiPartRequest multipartRequest;
        Map<String, ContentBody> params = new HashMap<String, ContentBody>();
        // The puts run in order, so an exception while building one part skips all parts after it,
        // and the request is still sent.
        try {
            params.put("imsi", new StringBody(imsi, ContentType.APPLICATION_JSON));
            params.put("imei_main", new StringBody(imei_main, ContentType.APPLICATION_JSON));
            params.put("imei_dual", new StringBody(imei_dual, ContentType.APPLICATION_JSON));
            params.put("subscriber_num", new StringBody(subscriber_num, ContentType.APPLICATION_JSON));
            params.put("type", new StringBody("IMAGE", ContentType.APPLICATION_JSON));
            params.put("autofocus_supported", new StringBody(autofocus_supported, ContentType.APPLICATION_JSON));
            params.put("resolution", new StringBody(resolution, ContentType.APPLICATION_JSON));
            params.put("personal_id", new StringBody(personal_id, ContentType.APPLICATION_JSON));
            params.put("appVersion", new StringBody(appVersion, ContentType.APPLICATION_JSON));
        } catch (Exception e) {
            e.printStackTrace();
        }
        multipartRequest = new MultiPartRequest(ConfigManager.ExternalConfig.getServerUrl(true) + "cardreader/recognition/card_code_full",
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the UI is restored the same way as on success, but the code
                        // field keeps its current text, which is normally empty.
                        NetworkResponse response = error.networkResponse;
                        progressBar.setVisibility(View.GONE);
                        processing.setVisibility(View.GONE);
                        btn_redeem.setEnabled(true);
                        et_redeem.setEnabled(true);
                        btn_redeem.setBackgroundResource(R.drawable.corner_shape);
                        image_retake.setImageResource(R.drawable.take_picture);
                        tv_retake_picture.setTextColor(ResourcesCompat.getColor(getResources(), R.color.green, getTheme()));
                        Log.d("VolleyRequest", "Error: " + error.getMessage() + " / " + error + " / " + response);
                        Toast.makeText(RedeemActivity.this, getResources().getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                VolleyLog.d("VolleyRequest", "Success: " + arg0.toString());
                Log.i("message", arg0 + "");
                // Keys are read in order card_code, status, refId. For example, a reply with
                // card_code "9876" and status "OK" but no refId sets both values and then throws,
                // so the field is filled but the counter and refId are not saved.
                String Number = "";
                String status = "";
                try {
                    JSONObject obj = new JSONObject(arg0);
                    Number = obj.getString("card_code");
                    status = obj.getString("status");
                    refId = obj.getString("refId");
                    // The counter grows only when all three keys parsed; for example a stored 1
                    // becomes 2, and the next opening shows the rate prompt.
                    successrechargevalue = successrechargevalue + 1;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("refId", "" + refId);
                    editor.putFloat("successrecharge", successrechargevalue);
                    // apply writes asynchronously, so a new instance started soon after reads the
                    // updated value from the shared in-memory preferences.
                    editor.apply();
                } catch (Throwable e) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + arg0 + "\"");
                }
                // The full raw reply and the stored ID are logged only for an "OK" status.
                if (status.equals("OK")) {
                    String ID = PreferenceManager.getDefaultSharedPreferences(RedeemActivity.this).getString("ID", "");
                    FlurryLog.scanCardResult(arg0, ID);
                    et_redeem.setText(Number);
                } else {
                    Toast.makeText(getBaseContext(), "" + getResources().getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                }
                // These steps run after either branch, so the field and button become usable even
                // when recognition failed.
                progressBar.setVisibility(View.GONE);
                processing.setVisibility(View.GONE);
                btn_redeem.setEnabled(true);
                et_redeem.setEnabled(true);
                btn_redeem.setBackgroundResource(R.drawable.corner_shape);
                image_retake.setImageResource(R.drawable.take_picture);
                tv_retake_picture.setTextColor(ResourcesCompat.getColor(getResources(), R.color.green, getTheme()));
            }
        }, bab, params);
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        CardReaderApplication.getInstance().addToRequestQueue(multipartRequest, tag_json_obj);
    }

    /**
     * Builds both a USSD dial string and a data-only SMS body from the matching operator entry,
     * then uses one of them based on the "isData" preference.
     */
    public void generateUSSD() {
        Gson gson = new Gson();
        USSDCommands obj = gson.fromJson(loadJSONFromAsset(), USSDCommands.class);
        Log.i("mccmnc", "");
        // As in the offline dialog, the last matching entry wins and a missing match leaves the
        // earlier field values in place.
        ArrayList<Data> d = obj.getData();
        // Missing preference means false, so the default channel is a USSD call.
        Boolean isData = PreferenceManager.getDefaultSharedPreferences(RedeemActivity.this).getBoolean("isData", false);
        for (int i = 0; i < d.size(); i++) {
            String MCCMNC = d.get(i).getMcc() + d.get(i).getMNC();
            if (mccmnc.equals(MCCMNC)) {
                ussd = d.get(i).getUSSD();
                operatorNumberRecharge = d.get(i).getOperatorNumberRecharge();
                dataOnlyRechargeUSSD = d.get(i).getDataOnlyRechargeUSSD();
                // The data-only template gets the id and the voucher code, but not {$card_number};
                // spaces are removed from the code as on the redeem button.
                if (dataOnlyRechargeUSSD.contains("{$id_number}")) {
                    dataOnlyRechargeUSSD = dataOnlyRechargeUSSD.replace("{$id_number}", id + "");
                }
                if (dataOnlyRechargeUSSD.contains("{$voucher_number}")) {
                    dataOnlyRechargeUSSD = dataOnlyRechargeUSSD.replace("{$voucher_number}", et_redeem.getText().toString().replaceAll(" ", "") + "");
                }
                if (ussd.contains("{$id_number}")) {
                    ussd = ussd.replace("{$id_number}", id + "");
                }
                if (ussd.contains("{$voucher_number}")) {
                    ussd = ussd.replace("{$voucher_number}", et_redeem.getText().toString().replaceAll(" ", "") + "");
                }
                if (ussd.contains("{$card_number}")) {
                    ussd = ussd.replace("{$card_number}", phoneNumber + "");
                }
            }
        }
        Log.d("Redeem :", et_redeem.getText().toString().replaceAll(" ", ""));
        // The USSD path dials "tel:" plus the filled string plus "%23", as in the offline dialog.
        if (isData == false) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussd + Uri.encode("#"))));
        } else {
            try {
                // The SMS path opens a composer with the operator number as address and the filled
                // template as body; any failure to start it is shown as a toast.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("address", "" + operatorNumberRecharge);
                sendIntent.putExtra("sms_body", "" + dataOnlyRechargeUSSD);
                sendIntent.setType("vnd.android-dir/mms-sms");
                startActivity(sendIntent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "SMS faild, please try again later!", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        // In demo mode this shows the string of the channel used above.
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("env", "").equals("demo")) {
            Toast.makeText(RedeemActivity.this, "USSD = " + (isData ? dataOnlyRechargeUSSD : ussd) + Uri.encode("#"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the EXIF orientation and rotates the full-resolution image to match. Only the 90, 180
     * and 270 tags rotate; any other value, including mirrored ones, keeps angle 0. For example, a
     * 4000x3000 image tagged ROTATE_90 comes back 3000x4000. Returns null when the file cannot be
     * read or decoded, or decoding runs out of memory.
     */
    public Bitmap generateRotatedImage(File file) {
        // Stays null on every failure path, so callers must accept a null bitmap.
        Bitmap returnedBitmap = null;
        try {
            ExifInterface exifReader = new ExifInterface(file.getPath());
            int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int angle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }
            // The matrix only rotates by the EXIF angle; with angle 0, createBitmap returns the
            // decoded image unrotated.
            Matrix mat = new Matrix();
            mat.postRotate(angle);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes every pixel; this is why the OutOfMemoryError catch below
            // exists.
            options.inSampleSize = 1;
            FileInputStream stream = new FileInputStream(file);
            android.graphics.Bitmap bmp = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            // decodeStream returns null for data it cannot decode, and that case leaves the result
            // null without throwing.
            if (bmp != null) {
                returnedBitmap = android.graphics.Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                        mat, true);
            }
        } catch (IOException e) {
            // Both catches only log, so a missing crop file or lack of memory gives the same null
            // result as bad data.
            Log.w("TAG", "-- Error in setting image");
        } catch (OutOfMemoryError oom) {
            Log.w("TAG", "-- OOM Error in setting image");
        }
        return returnedBitmap;
    }
}
