/*
 * Lets the user choose which four of nine icons fill four slots by dragging icons between their
 * home rows and the slots, and stores the choice as four tag strings in the default
 * SharedPreferences. onCreate tags every icon and home row and moves the icons named by the stored
 * tags into the slots. It also attaches MyTouchListener to each icon and MyDragListener to the
 * slots and the ScrollView. The touch listener starts a drag that carries the icon view itself,
 * and the drag listener moves views between parents while keeping firstItemTag through
 * fourthItemTag in step with what each slot shows. The Save button, the toolbar home button and
 * the back key write those tags back; the last two first ask, when every slot holds one icon and
 * the tags differ from the stored ones.
 */
package com.valrevex.cardreader;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valrevex.cardreader.util.FlurryLog;

public class DragAndDropActivity extends BaseActivity {
    /**
     * The nine draggable icons. Each one's tag, set in onCreate, is its identity in the drag data,
     * the value kept in the slot tag fields and preferences, and the key used with
     * findViewWithTag.
     */
    private ImageView icon_camera;
    private ImageView icon_mic;
    private ImageView icon_wifiData;
    private ImageView icon_mobileData;
    private ImageView icon_callduration;
    private ImageView icon_transfer;
    private ImageView icon_balance;
    private ImageView icon_hotline;
    private ImageView icon_callme;
    /**
     * The four target slots. A slot counts as filled when getChildCount() is 1, and the drop
     * handler, the Save button state and the leave prompts all rely on that count.
     */
    LinearLayout firstLinear;
    LinearLayout secondLinear;
    LinearLayout thirdLinear;
    LinearLayout fourthLinear;

    /**
     * Home rows of the nine icons. Each row's tag is its icon's tag plus "_layout", so an icon can
     * be sent home with findViewWithTag(tag + "_layout").
     */
    LinearLayout layout_camera;
    LinearLayout layout_mic;
    LinearLayout layout_wifi;
    LinearLayout layout_mobile;
    LinearLayout layout_callDuration;
    LinearLayout layout_transfer;
    LinearLayout layout_balance;
    LinearLayout layout_hotline;
    LinearLayout layout_callme;

    SharedPreferences preferences;
    /**
     * Tag of the icon currently in each slot, in slot order. Loaded from preferences in onCreate,
     * changed by drops onto slots and by swaps, then compared with the stored values to decide
     * whether leaving needs a prompt.
     */
    String firstItemTag;
    String secondItemTag;
    String thirdItemTag;
    String fourthItemTag;
    /**
     * One editor is shared by every save path; each putString(...).apply() queues its key and
     * returns without waiting for the disk write.
     */
    SharedPreferences.Editor editor;
    /**
     * Enabled with the corner_shape background only when all four slots hold exactly one icon,
     * otherwise disabled with corner_shape2; the drop handler updates this after every drop.
     */
    Button button_save;

    Toolbar toolbar;
    View layout_view;
    ScrollView myScrollView;
    /**
     * Vertical scroll offset read once in onCreate and subtracted from the drag position in the
     * auto-scroll code; later scrolling does not update it.
     */
    private int mScrollDistance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated root is kept because later tag lookups search from it and so reach icons
        // and rows wherever they currently sit.
        layout_view = this.getLayoutInflater().inflate( R.layout.activity_drag_and_drop, null );
        setContentView( layout_view );

        myScrollView = (ScrollView) findViewById(R.id.scrollView);
        mScrollDistance = myScrollView.getScrollY();


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar() returns the toolbar set just above; the up arrow then reaches
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        // Home rows are tagged before any icon is moved, and each tag must equal its icon's tag
        // plus "_layout"; for example "icon_camera" returns to the row tagged
        // "icon_camera_layout".
        layout_camera = (LinearLayout) findViewById(R.id.layout_camera);
        layout_camera.setTag("icon_camera_layout");
        layout_mic = (LinearLayout) findViewById(R.id.layout_mic);
        layout_mic.setTag("icon_mic_layout");
        layout_callDuration = (LinearLayout) findViewById(R.id.layout_call);
        layout_callDuration.setTag("icon_callDuration_layout");
        layout_mobile = (LinearLayout) findViewById(R.id.layout_mobile);
        layout_mobile.setTag("icon_mobileData_layout");
        layout_wifi = (LinearLayout) findViewById(R.id.layout_wifi);
        layout_wifi.setTag("icon_wifiData_layout");
        layout_transfer = (LinearLayout) findViewById(R.id.layout_transfer);
        layout_transfer.setTag("icon_transfer_layout");
        layout_balance = (LinearLayout) findViewById(R.id.layout_balance);
        layout_balance.setTag("icon_balance_layout");
        layout_hotline = (LinearLayout) findViewById(R.id.layout_hotline);
        layout_hotline.setTag("icon_hotLine_layout");
        layout_callme = (LinearLayout) findViewById(R.id.layout_callme);
        layout_callme.setTag("icon_callMe_layout");



        // Each icon gets a String tag, which MyTouchListener casts to CharSequence, and its own
        // touch listener that starts a drag.
        icon_camera = (ImageView) findViewById(R.id.icon_camera);
        icon_camera.setTag("icon_camera");
        icon_camera.setOnTouchListener(new MyTouchListener());

        icon_mic = (ImageView) findViewById(R.id.icon_mic);
        icon_mic.setTag("icon_mic");
        icon_mic.setOnTouchListener(new MyTouchListener());

        icon_callduration = (ImageView) findViewById(R.id.icon_callDuration);
        icon_callduration.setTag("icon_callDuration");
        icon_callduration.setOnTouchListener(new MyTouchListener());

        icon_mobileData = (ImageView) findViewById(R.id.icon_mobileData);
        icon_mobileData.setTag("icon_mobileData");
        icon_mobileData.setOnTouchListener(new MyTouchListener());

        icon_wifiData = (ImageView) findViewById(R.id.icon_wifiData);
        icon_wifiData.setTag("icon_wifiData");
        icon_wifiData.setOnTouchListener(new MyTouchListener());

        icon_transfer = (ImageView) findViewById(R.id.icon_transfer);
        icon_transfer.setTag("icon_transfer");
        icon_transfer.setOnTouchListener(new MyTouchListener());

        icon_balance = (ImageView) findViewById(R.id.icon_balance);
        icon_balance.setTag("icon_balance");
        icon_balance.setOnTouchListener(new MyTouchListener());

        icon_hotline = (ImageView) findViewById(R.id.icon_hotLine);
        icon_hotline.setTag("icon_hotLine");
        icon_hotline.setOnTouchListener(new MyTouchListener());

        icon_callme = (ImageView) findViewById(R.id.icon_callMe);
        icon_callme.setTag("icon_callMe");
        icon_callme.setOnTouchListener(new MyTouchListener());

        firstLinear = (LinearLayout)findViewById(R.id.firstlinear);
        secondLinear = (LinearLayout)findViewById(R.id.secondlinear);
        thirdLinear = (LinearLayout)findViewById(R.id.thirdlinear);
        fourthLinear = (LinearLayout)findViewById(R.id.fourthlinear);

       // The ScrollView also listens for drags, so drags over it auto-scroll and a drop outside
       // the four slots reaches the branch that sends the icon home.
       myScrollView.setOnDragListener(new MyDragListener());

        firstLinear.setOnDragListener(new MyDragListener());
        secondLinear.setOnDragListener(new MyDragListener());
        thirdLinear.setOnDragListener(new MyDragListener());
        fourthLinear.setOnDragListener(new MyDragListener());


        // Defaults apply only when a key is missing, giving callMe, balance, callDuration and
        // mobileData. Each stored value must equal one of the nine icon tags exactly, since
        // findViewWithTag compares tags with equals.
        firstItemTag = preferences.getString("firstNotificationItem", "icon_callMe");
        secondItemTag = preferences.getString("secondNotificationItem", "icon_balance");
        thirdItemTag = preferences.getString("thirdNotificationItem", "icon_callDuration");
        fourthItemTag = preferences.getString("fourthNotificationItem", "icon_mobileData");


        // The icon must be removed from its current parent before addView, because a view can have
        // only one parent and addView rejects a child that already has one.
        View firstItem = layout_view.findViewWithTag(firstItemTag);
        ViewGroup parent1 = (ViewGroup) firstItem.getParent();
        parent1.removeView(firstItem);
        firstLinear.addView(firstItem);


        View secondItem = layout_view.findViewWithTag(secondItemTag);
        ViewGroup parent2 = (ViewGroup) secondItem.getParent();
        parent2.removeView(secondItem);
        secondLinear.addView(secondItem);


        View thirdItem = layout_view.findViewWithTag(thirdItemTag);
        ViewGroup parent3 = (ViewGroup) thirdItem.getParent();
        parent3.removeView(thirdItem);
        thirdLinear.addView(thirdItem);

        View fourthItem = layout_view.findViewWithTag(fourthItemTag);
        ViewGroup parent4 = (ViewGroup) fourthItem.getParent();
        parent4.removeView(fourthItem);
        fourthLinear.addView(fourthItem);


        button_save = (Button) findViewById(R.id.button_save);
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Writes all four slot tags, then finishes. finish() does not end this method, so
                // the four tags are still passed to FlurryLog.userConfigureNotificationBar
                // afterwards.
                editor.putString("firstNotificationItem", firstItemTag).apply();
                editor.putString("secondNotificationItem", secondItemTag).apply();
                editor.putString("thirdNotificationItem", thirdItemTag).apply();
                editor.putString("fourthNotificationItem", fourthItemTag).apply();

                finish();
                FlurryLog.userConfigureNotificationBar(firstItemTag, secondItemTag, thirdItemTag, fourthItemTag);
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        // The stored tags are read again on each call, so the comparison below is against what is
        // saved now, not what onCreate loaded.
        String result_firstItemTag = preferences.getString("firstNotificationItem", "icon_callMe");
        String result_secondItemTag = preferences.getString("secondNotificationItem", "icon_balance");
        String result_thirdItemTag = preferences.getString("thirdNotificationItem", "icon_callDuration");
        String result_fourthItemTag = preferences.getString("fourthNotificationItem", "icon_mobileData");

        switch (item.getItemId()) {
            case android.R.id.home:
                // If any slot does not hold exactly one icon, the home button just goes back and
                // nothing is written, so an incomplete arrangement is never saved here.
                if (firstLinear.getChildCount() == 1
                        && secondLinear.getChildCount() == 1
                        && thirdLinear.getChildCount() == 1
                        && fourthLinear.getChildCount() == 1) {
                    // All four current tags matching the stored ones, ignoring case, means nothing
                    // changed, so no dialog is shown. For example, after dragging balance onto
                    // slot 1 the first two tags become icon_balance and icon_callMe, no longer
                    // matching, and the dialog appears.
                    if (firstItemTag.equalsIgnoreCase(result_firstItemTag)
                            && secondItemTag.equalsIgnoreCase(result_secondItemTag)
                            && thirdItemTag.equalsIgnoreCase(result_thirdItemTag)
                            && fourthItemTag.equalsIgnoreCase(result_fourthItemTag)) {

                        onBackPressed();
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(R.string.custom_notification);
                        alertDialog.setMessage(R.string.save_changes);

                        // Save persists the four tags and finishes, as the Save button does.
                        // Cancel finishes without writing, so the in-memory arrangement is
                        // dropped.
                        alertDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                editor.putString("firstNotificationItem", firstItemTag).apply();
                                editor.putString("secondNotificationItem", secondItemTag).apply();
                                editor.putString("thirdNotificationItem", thirdItemTag).apply();
                                editor.putString("fourthNotificationItem", fourthItemTag).apply();

                                finish();
                                FlurryLog.userConfigureNotificationBar(firstItemTag, secondItemTag, thirdItemTag, fourthItemTag);
                            }
                        });

                        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });

                        // Showing Alert Message
                        alertDialog.show();
                    }
                } else {
                    onBackPressed();
                }

                // The home item is always reported as handled; any other menu item goes to
                // BaseActivity.
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;
        // Stored tags are read for every key press, including keys other than back.
        String result_firstItemTag = preferences.getString("firstNotificationItem", "icon_callMe");
        String result_secondItemTag = preferences.getString("secondNotificationItem", "icon_balance");
        String result_thirdItemTag = preferences.getString("thirdNotificationItem", "icon_callDuration");
        String result_fourthItemTag = preferences.getString("fourthNotificationItem", "icon_mobileData");

        if (firstLinear.getChildCount() == 1
                && secondLinear.getChildCount() == 1
                && thirdLinear.getChildCount() == 1
                && fourthLinear.getChildCount() == 1) {
            if(!(firstItemTag.equalsIgnoreCase(result_firstItemTag)
                    && secondItemTag.equalsIgnoreCase(result_secondItemTag)
                    && thirdItemTag.equalsIgnoreCase(result_thirdItemTag)
                    && fourthItemTag.equalsIgnoreCase(result_fourthItemTag))){
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(R.string.custom_notification);
                    alertDialog.setMessage(R.string.save_changes);

                    alertDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            editor.putString("firstNotificationItem", firstItemTag).apply();
                            editor.putString("secondNotificationItem", secondItemTag).apply();
                            editor.putString("thirdNotificationItem", thirdItemTag).apply();
                            editor.putString("fourthNotificationItem", fourthItemTag).apply();

                            finish();
                            FlurryLog.userConfigureNotificationBar(firstItemTag, secondItemTag, thirdItemTag, fourthItemTag);
                        }
                    });

                    alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    });

                    // Showing Alert Message
                    alertDialog.show();

                    // Returning true consumes the back key, so the activity stays open until a
                    // dialog button is chosen.
                    result = true;
                }
                else {
                    result = super.onKeyDown(keyCode, event);
                }
            }else {
                result = super.onKeyDown(keyCode, event);
            }
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;

    }

    /**
     * Starts a drag on every touch event the icon receives. The icon's tag becomes the ClipData
     * label and its single plain-text item, and the icon view itself is passed as local state so
     * that MyDragListener can tell which view is being moved.
     */
    private final class MyTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            ClipData.Item item = new ClipData.Item((CharSequence)view.getTag());

            String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
            ClipData dragData = new ClipData(view.getTag().toString(),
                    clipDescription,
                    item);
            // The drag shadow is drawn from the icon as it looks now, before it is hidden.
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);

            view.startDrag(dragData,myShadow,view,0);
            // The original is hidden during the drag so only the shadow shows; the drop branches
            // and ACTION_DRAG_ENDED make it visible again.
            view.setVisibility(View.INVISIBLE);

            return true;
        }
    }


    /**
     * Each listening view has its own instance, and all share the activity's fields. Returning
     * true for every event, including ACTION_DRAG_STARTED, keeps each listener receiving the later
     * events of a drag, ACTION_DRAG_ENDED among them.
     */
    class MyDragListener implements View.OnDragListener {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public boolean onDrag(View v, DragEvent event) {

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // do nothing
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                {
                    // auto-scroll when the drag comes near the top or bottom edge
                    int scrollAmount = 30;
                    int areaSize = 100;
                    int topArea = 0 + areaSize;
                    // The numbers are pixels. Scrolling up happens when y < 100 and scrolling down
                    // when y is within 100 of the ScrollView's height. For example, with a height
                    // of 600, y = 550 scrolls down 30 px on each location event, so holding the
                    // drag there keeps scrolling.
                    int bottomArea = myScrollView.getHeight() - areaSize;
                    // getY() is relative to the view whose listener receives the event, either the
                    // ScrollView or one of the four slots, so it is moved to the ScrollView's top.
                    int[] at = new int[2], top = new int[2];
                    v.getLocationInWindow(at);
                    myScrollView.getLocationInWindow(top);
                    int y = Math.round(event.getY()) + at[1] - top[1];
                    // Removes the offset captured in onCreate from the position computed above.
                    y=y-mScrollDistance;


                    if(y < topArea){
                        myScrollView.scrollBy(0, -scrollAmount);
                    }

                    if(y>bottomArea){
                        myScrollView.scrollBy(0, scrollAmount);
                    }

                    break;
                }
                case DragEvent.ACTION_DRAG_ENTERED:
                    // do nothing
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    // do nothing
                    break;
                case DragEvent.ACTION_DROP: {
                    // Dropped, reassign View to ViewGroup
                    View view = (View) event.getLocalState();
                    ViewGroup owner;

                    // The receiving view is compared by identity with each slot to find where the
                    // drop landed; any other receiver, which among the listening views is only the
                    // ScrollView, takes the last branch.
                    if (v == findViewById(R.id.firstlinear)) {
                        LinearLayout container = (LinearLayout) v;
                        // The count is taken before the dragged view is added, so a value of 1
                        // means the slot already held an icon that now has to be moved out, unless
                        // that icon is the dragged one, dropped back on its own slot.
                        int numberOfChild1 = ((LinearLayout) v).getChildCount();

                        // The dragged icon leaves its old parent, a home row or another slot,
                        // before it is added to this slot, so for a short time this slot can hold
                        // two children.
                        owner = (ViewGroup) view.getParent();
                        owner.removeView(view);
                        container.addView(view);

                        // owner != container excludes a drop back on the icon's own slot, where
                        // the count was 1 but nothing was displaced. The displaced icon is found
                        // by the slot's previous tag, and removing it from its parent takes it out
                        // of this slot.
                        if (numberOfChild1 == 1 && owner != container) {
                            View item1 = layout_view.findViewWithTag(firstItemTag);
                            ViewGroup parent1 = (ViewGroup) item1.getParent();
                            parent1.removeView(item1);
                            container.removeView(item1);

                            // A dragged tag equal to another slot's tag means the icon came from
                            // that slot, so the displaced icon moves there and that slot's tag
                            // takes this slot's old value. Example: slot 1 holds callMe and slot 2
                            // balance; dropping balance on slot 1 puts callMe in slot 2 and sets
                            // secondItemTag to icon_callMe. Otherwise the dragged icon came from a
                            // home row and the displaced icon goes back to its own.
                            String currentTag1 = view.getTag().toString();
                            if (currentTag1.equalsIgnoreCase(secondItemTag)) {
                                secondLinear.addView(item1);
                                secondItemTag = firstItemTag;
                            }else if (currentTag1.equalsIgnoreCase(thirdItemTag))   {
                                thirdLinear.addView(item1);
                                thirdItemTag = firstItemTag ;
                            }else if (currentTag1.equalsIgnoreCase(fourthItemTag))   {
                                fourthLinear.addView(item1);
                                fourthItemTag = firstItemTag ;
                            }else {
                                View linear1 = layout_view.findViewWithTag(firstItemTag + "_layout");
                                LinearLayout layout_linear1 = (LinearLayout) linear1;
                                layout_linear1.addView(item1);
                            }
                        }
                        view.setVisibility(View.VISIBLE);
                        // This slot's tag changes only after the swap code, which still needs the
                        // old value to find the displaced icon and to hand it to the other slot.
                        firstItemTag = view.getTag().toString();
                        // Re-checks all four slots after every drop, since a drop can fill one
                        // slot and empty another.
                        if (firstLinear.getChildCount() == 1
                                && secondLinear.getChildCount() == 1
                                && thirdLinear.getChildCount() == 1
                                && fourthLinear.getChildCount() == 1) {
                            button_save.setEnabled(true);
                            button_save.setBackgroundResource(R.drawable.corner_shape);
                        }else {
                            button_save.setEnabled(false);
                            button_save.setBackgroundResource(R.drawable.corner_shape2);
                        }


                    } else if (v == findViewById(R.id.secondlinear)) {
                        // Same steps as the first slot, with secondItemTag as this slot's tag and
                        // slots one, three and four as swap targets.
                        LinearLayout container = (LinearLayout) v;
                        int numberOfChild2 = ((LinearLayout) v).getChildCount();

                        owner = (ViewGroup) view.getParent();
                        owner.removeView(view);
                        container.addView(view);

                        if (numberOfChild2 == 1 && owner != container) {
                            View item2 = layout_view.findViewWithTag(secondItemTag);
                            ViewGroup parent2 = (ViewGroup) item2.getParent();
                            parent2.removeView(item2);
                            container.removeView(item2);

                            String currentTag2 = view.getTag().toString();
                            if (currentTag2.equalsIgnoreCase(firstItemTag)) {
                                firstLinear.addView(item2);
                                firstItemTag = secondItemTag;
                            }else if (currentTag2.equalsIgnoreCase(thirdItemTag))   {
                                thirdLinear.addView(item2);
                                thirdItemTag = secondItemTag ;
                            }else if (currentTag2.equalsIgnoreCase(fourthItemTag))   {
                                fourthLinear.addView(item2);
                                fourthItemTag = secondItemTag ;
                            }else {
                                View linear2 = layout_view.findViewWithTag(secondItemTag + "_layout");
                                LinearLayout layout_linear2 = (LinearLayout) linear2;
                                layout_linear2.addView(item2);
                            }
                        }
                                view.setVisibility(View.VISIBLE);
                                // Updated after the swap, for the same reason as firstItemTag in
                                // the first slot's branch.
                                secondItemTag = view.getTag().toString();
                        if (firstLinear.getChildCount() == 1
                                && secondLinear.getChildCount() == 1
                                && thirdLinear.getChildCount() == 1
                                && fourthLinear.getChildCount() == 1) {
                            button_save.setEnabled(true);
                            button_save.setBackgroundResource(R.drawable.corner_shape);
                        }else {
                            button_save.setEnabled(false);
                            button_save.setBackgroundResource(R.drawable.corner_shape2);
                        }

                    } else if (v == findViewById(R.id.thirdlinear)) {
                        // Same steps as the first slot, with thirdItemTag as this slot's tag and
                        // slots one, two and four as swap targets.
                        LinearLayout container = (LinearLayout) v;
                        int numberOfChild3 = ((LinearLayout) v).getChildCount();

                        owner = (ViewGroup) view.getParent();
                        owner.removeView(view);
                        container.addView(view);

                        if (numberOfChild3 == 1 && owner != container) {
                            View item3 = layout_view.findViewWithTag(thirdItemTag);
                            ViewGroup parent3 = (ViewGroup) item3.getParent();
                            parent3.removeView(item3);
                            container.removeView(item3);

                            String currentTag3 = view.getTag().toString();
                            if (currentTag3.equalsIgnoreCase(firstItemTag)) {
                                firstLinear.addView(item3);
                                firstItemTag = thirdItemTag;
                            }else if (currentTag3.equalsIgnoreCase(secondItemTag))   {
                                secondLinear.addView(item3);
                                secondItemTag = thirdItemTag ;
                            }else if (currentTag3.equalsIgnoreCase(fourthItemTag))   {
                                fourthLinear.addView(item3);
                                fourthItemTag = thirdItemTag ;
                            }else {
                                View linear3 = layout_view.findViewWithTag(thirdItemTag + "_layout");
                                LinearLayout layout_linear3 = (LinearLayout) linear3;
                                layout_linear3.addView(item3);
                            }
                        }
                        view.setVisibility(View.VISIBLE);
                        thirdItemTag = view.getTag().toString();
                        if (firstLinear.getChildCount() == 1
                                && secondLinear.getChildCount() == 1
                                && thirdLinear.getChildCount() == 1
                                && fourthLinear.getChildCount() == 1) {
                            button_save.setEnabled(true);
                            button_save.setBackgroundResource(R.drawable.corner_shape);
                        }else {
                            button_save.setEnabled(false);
                            button_save.setBackgroundResource(R.drawable.corner_shape2);
                        }

                    } else if (v == findViewById(R.id.fourthlinear)) {
                        // Same steps as the first slot, with fourthItemTag as this slot's tag and
                        // slots one to three as swap targets.
                        LinearLayout container = (LinearLayout) v;
                        int numberOfChild4 = ((LinearLayout) v).getChildCount();

                        owner = (ViewGroup) view.getParent();
                        owner.removeView(view);
                        container.addView(view);

                        if (numberOfChild4 == 1 && owner != container) {
                            View item4 = layout_view.findViewWithTag(fourthItemTag);
                            ViewGroup parent4 = (ViewGroup) item4.getParent();
                            parent4.removeView(item4);
                            container.removeView(item4);

                            String currentTag4 = view.getTag().toString();

                            if (currentTag4.equalsIgnoreCase(firstItemTag)) {
                                firstLinear.addView(item4);
                                firstItemTag = fourthItemTag;
                            }else if (currentTag4.equalsIgnoreCase(secondItemTag))   {
                                secondLinear.addView(item4);
                                secondItemTag = fourthItemTag;
                            }else if (currentTag4.equalsIgnoreCase(thirdItemTag))   {
                                thirdLinear.addView(item4);
                                thirdItemTag = fourthItemTag ;
                            }else {
                                View linear4 = layout_view.findViewWithTag(fourthItemTag + "_layout");
                                LinearLayout layout_linear4 = (LinearLayout) linear4;
                                layout_linear4.addView(item4);
                            }
                        }
                                view.setVisibility(View.VISIBLE);
                                // Updated last so the swap code above could still use the slot's
                                // previous tag.
                                fourthItemTag = view.getTag().toString();
                        if (firstLinear.getChildCount() == 1
                                && secondLinear.getChildCount() == 1
                                && thirdLinear.getChildCount() == 1
                                && fourthLinear.getChildCount() == 1) {
                            button_save.setEnabled(true);
                            button_save.setBackgroundResource(R.drawable.corner_shape);
                        }else {
                            button_save.setEnabled(false);
                            button_save.setBackgroundResource(R.drawable.corner_shape2);
                        }
                    }
                    else
                    {//recycle to original place
                        // Drop outside every slot: the icon returns to the home row whose tag is
                        // its own plus "_layout". If it came from a slot, that slot is left empty
                        // and the check below disables Save.
                        owner = (ViewGroup) view.getParent();
                        owner.removeView(view);
                        String currentTag = view.getTag().toString();
                        View item = layout_view.findViewWithTag(currentTag + "_layout");
                        LinearLayout layout_home = (LinearLayout) item;
                        layout_home.addView(view);
                        view.setVisibility(View.VISIBLE);
                        if (firstLinear.getChildCount() == 1
                                && secondLinear.getChildCount() == 1
                                && thirdLinear.getChildCount() == 1
                                && fourthLinear.getChildCount() == 1) {
                            button_save.setEnabled(true);
                            button_save.setBackgroundResource(R.drawable.corner_shape);
                        }else {
                            button_save.setEnabled(false);
                            button_save.setBackgroundResource(R.drawable.corner_shape2);
                        }
                    }

                    break;
                }
                case DragEvent.ACTION_DRAG_ENDED: {
                    // return original View
                    View view = (View) event.getLocalState();
                    view.setVisibility(View.VISIBLE);
                    break;
                }
                default:

                    break;
            }
            // Returning true for every action keeps the listener registered for the rest of the
            // drag and reports each drop as handled.
            return true;
        }
    }
}
