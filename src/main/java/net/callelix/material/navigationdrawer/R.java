package net.callelix.material.navigationdrawer;

public final class R {
    public static final class styleable {
        public static final int[] NavigationListFragment = new int[]{android.R.attr.theme};
        public static final int NavigationListFragment_android_theme = 0;
    }
    public static final class style {
        public static final int TextAppearance_MaterialNavigationDrawer_Badge = 2131361926;
        public static final int TextAppearance_MaterialNavigationDrawer_Badge_NoBackground = 2131361927;
        public static final int TextAppearance_MaterialNavigationDrawer_Item = 2131361928;
        public static final int TextAppearance_MaterialNavigationDrawer_Item_Selected = 2131361929;
        public static final int TextAppearance_MaterialNavigationDrawer_Section = 2131361930;
    }
    public static final class layout {
        public static final int mnd_heading = 2130903147;
        public static final int mnd_item_base = 2130903148;
        public static final int mnd_item_simple = 2130903149;
        public static final int mnd_list = 2130903150;
        public static final int mnd_list_compact = 2130903151;
        public static final int mnd_padding = 2130903152;
        public static final int mnd_separator = 2130903153;
    }
    public static final class id {
        public static final int badge = 2131558775;
        public static final int divider = 2131558780;
        public static final int icon = 2131558503;
        public static final int mnd_divider_pinned = 2131558778;
        public static final int mnd_list = 2131558776;
        public static final int mnd_list_compact = 2131558779;
        public static final int mnd_section_pinned = 2131558777;
        public static final int text = 2131558774;
    }
    public static final class drawable {
        public static final int ic_menu_white_24dp = 2130837692;
        public static final int mnd_shadow_left = 2130837740;
        public static final int mnd_shadow_right = 2130837741;
    }
    public static final class dimen {
        public static final int mnd_drawer_margin = 2131296280;
        public static final int mnd_drawer_max_width = 2131296420;
        public static final int mnd_horizontal_margin = 2131296421;
        public static final int mnd_icon_size_large = 2131296422;
        public static final int mnd_icon_size_medium = 2131296423;
        public static final int mnd_icon_size_small = 2131296424;
        public static final int mnd_list_item_height_large = 2131296425;
        public static final int mnd_list_item_height_normal = 2131296426;
        public static final int mnd_list_item_height_small = 2131296427;
        public static final int mnd_padding_horizontal = 2131296428;
        public static final int mnd_unit = 2131296429;
        public static final int mnd_unit_double = 2131296430;
        public static final int mnd_unit_half = 2131296431;
    }
    public static final class color {
        public static final int mnd_text_primary_dark = 2131492968;
        public static final int mnd_text_primary_light = 2131492969;
        public static final int mnd_text_secondary_dark = 2131492970;
        public static final int mnd_text_secondary_light = 2131492971;
    }
}
