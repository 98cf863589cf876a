/*
 * Robolectric tests of the shortcut-bar editor. Icons are dragged into four slot layouts, and the
 * order is saved to four preferences. drag() simulates a full drag: a touch that starts it, then
 * started, drop and ended events sent through the decor view. slots() and stored() render the
 * on-screen order and the saved order as space-separated tags. The tests cover swapping and
 * displacing icons, dropping outside the slots, saving, leaving with or without the confirm
 * dialog, and auto-scroll near the bottom edge.
 */
package com.valrevex.cardreader;

import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

import static com.valrevex.cardreader.AppTests.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DragAndDropActivityTest {

    /**
     * Preference keys of the four slots, first to fourth.
     */
    private static final String[] KEYS = {"firstNotificationItem", "secondNotificationItem", "thirdNotificationItem", "fourthNotificationItem"};
    private DragAndDropActivity activity;

    private void open() {
        activity = Robolectric.buildActivity(DragAndDropActivity.class).setup().get();
    }

    /**
     * Tags of the icons in the four slot layouts, with "-" for an empty slot.
     */
    private String slots() {
        String s = "";
        for (int id : new int[]{R.id.firstlinear, R.id.secondlinear, R.id.thirdlinear, R.id.fourthlinear}) {
            ViewGroup slot = activity.findViewById(id);
            s += (slot.getChildCount() == 0 ? "-" : slot.getChildAt(0).getTag()) + " ";
        }
        return s.trim();
    }

    /**
     * The saved slot order, with "-" for a missing key.
     */
    private static String stored() {
        String s = "";
        for (String key : KEYS) s += prefs().getString(key, "-") + " ";
        return s.trim();
    }

    /** Touches the icon (which starts its drag) and drops it on the target's middle through the window. */
    private void drag(int iconId, int targetId) {
        View icon = activity.findViewById(iconId), target = activity.findViewById(targetId), root = activity.getWindow().getDecorView();
        // The down event starts the icon's drag, which hides the icon until the drag ends.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.INVISIBLE, icon.getVisibility());
        int[] at = new int[2];
        // Drop coordinates are window coordinates, so the target's centre is its window location
        // plus half its size.
        target.getLocationInWindow(at);
        // Each event goes through the decor view, so the views' own drag listeners decide where it
        // lands.
        root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(icon).build());
        root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(icon)
                .setX(at[0] + target.getWidth() / 2f).setY(at[1] + target.getHeight() / 2f).build());
        root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(icon).build());
        assertEquals(View.VISIBLE, icon.getVisibility());
    }

    @Test
    public void dropsRearrangeTheSlotsAndSaveStoresThem() {
        open();
        // With no stored keys, the slots hold the default four icons.
        assertEquals("icon_callMe icon_balance icon_callDuration icon_mobileData", slots());
        // Dropping balance on the first slot swaps it with callMe. The repeat drops it on its own
        // slot and changes nothing.
        drag(R.id.icon_balance, R.id.firstlinear);
        drag(R.id.icon_balance, R.id.firstlinear);
        // Dropping camera on the third slot sends the displaced callDuration back to its home
        // layout, as the next check shows.
        drag(R.id.icon_camera, R.id.thirdlinear);
        assertEquals("icon_balance icon_callMe icon_camera icon_mobileData", slots());
        assertSame(activity.findViewById(R.id.layout_call), activity.findViewById(R.id.icon_callDuration).getParent());
        activity.findViewById(R.id.button_save).performClick();
        // Save writes the on-screen order to the four keys and closes the screen.
        assertEquals("icon_balance icon_callMe icon_camera icon_mobileData", stored());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dropOutsideSendsHomeAndLeavingWithChangesAsksWhereCancelKeepsTheStoredOrder() {
        prefs().edit().putString(KEYS[0], "icon_camera").putString(KEYS[1], "icon_mic").putString(KEYS[2], "icon_wifiData")
                .putString(KEYS[3], "icon_hotLine").commit();
        open();
        assertEquals("icon_camera icon_mic icon_wifiData icon_hotLine", slots());
        // A drop on the scroll view, outside every slot, sends the icon home and leaves the fourth
        // slot empty, which disables save.
        drag(R.id.icon_hotLine, R.id.scrollView);
        assertSame(activity.findViewById(R.id.layout_hotline), activity.findViewById(R.id.icon_hotLine).getParent());
        assertEquals("icon_camera icon_mic icon_wifiData -", slots());
        assertFalse(activity.findViewById(R.id.button_save).isEnabled());
        // With the fourth slot empty, leaving through the home button shows no dialog and just
        // finishes.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertNull(AppTests.dialog());
        assertTrue(activity.isFinishing());

        open();
        // A drop on the second slot displaces the mic. Leaving then asks first, and Cancel
        // finishes without storing, so the seeded order remains.
        drag(R.id.icon_transfer, R.id.secondlinear);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        AppTests.clickInDialog(activity.getString(android.R.string.cancel));
        assertTrue(activity.isFinishing());
        assertEquals("icon_camera icon_mic icon_wifiData icon_hotLine", stored());

        open();
        drag(R.id.icon_transfer, R.id.secondlinear);
        // Back with changes does not finish the screen. Choosing Save in the dialog stores the new
        // order.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        AppTests.clickInDialog(activity.getString(R.string.save));
        assertEquals("icon_camera icon_transfer icon_wifiData icon_hotLine", stored());
    }

    @Test
    public void dragNearTheBottomEdgeScrollsDownAndMidwayDoesNot() {
        open();
        ScrollView scroll = activity.findViewById(R.id.scrollView);
        View icon = activity.findViewById(R.id.icon_camera), root = activity.getWindow().getDecorView();
        int[] at = new int[2];
        scroll.getLocationInWindow(at);
        // Location events are sent at the scroll view's horizontal centre: the first midway down,
        // the second 20 pixels above its bottom.
        root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(icon).build());
        for (int y : new int[]{scroll.getHeight() / 2, scroll.getHeight() - 20}) {
            root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION).setLocalState(icon)
                    .setX(at[0] + scroll.getWidth() / 2f).setY(at[1] + y).build());
        }
        // Only the final scroll offset is checked, which is 30 pixels after both location events.
        assertEquals(30, scroll.getScrollY());
    }
}
