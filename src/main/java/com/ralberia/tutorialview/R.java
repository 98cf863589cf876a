package com.ralberia.tutorialview;

public final class R {
    public static final class anim {
        public static final int dummy = 2130968593;
        public static final int tutorial_info_view_fade_in = 2130968596;
        public static final int tutorial_info_view_fade_out = 2130968597;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837684;
    }
    public static final class id {
        public static final int got_it_button_view = 2131558746;
        public static final int skip_button_view = 2131558813;
        public static final int title_view = 2131558814;
        public static final int tutorial_info_text = 2131558815;
        public static final int tutorial_layout = 2131558666;
    }
    public static final class layout {
        public static final int activity_tutorial_layout = 2130903080;
        public static final int got_it_button_view = 2130903119;
        public static final int skip_button_view = 2130903171;
        public static final int title_view = 2130903173;
        public static final int tutorial_text = 2130903174;
        public static final int tutorial_text_custom_test = 2130903175;
    }
    public static final class string {
        public static final int app_name = 2131099726;
        public static final int got_it_button_text = 2131099867;
        public static final int skip_button_text = 2131099899;
    }
    public static final class style {
        public static final int TutorialActivityTheme = 2131361931;
    }
}
