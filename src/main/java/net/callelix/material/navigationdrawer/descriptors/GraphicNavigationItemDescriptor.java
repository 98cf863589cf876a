/*
 * Describes a navigation item drawn with an icon, text, active and passive colors and an activated
 * background, each resolved from a given Context.
 */
package net.callelix.material.navigationdrawer.descriptors;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface GraphicNavigationItemDescriptor extends NavigationItemDescriptor {
    int getActiveColor(Context context);

    int getPassiveColor(Context context);

    Drawable getActivatedBackground(Context context);

    Drawable getIcon(Context context);

    String getText(Context context);

    boolean isIconColorAlwaysPassiveOff();
}
