package com.evvazo.multiitem;

public final class R {

    private R() {
    }

    public static final class styleable {

        public static final int[] RecyclerView = {
                16842948, 16842993, 2130968808, 2130968809,
                2130968810, 2130968811, 2130968812, 2130968891,
                2130969030, 2130969060, 2130969131};

        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;

        private styleable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689517;

        private string() {
        }
    }

    public static final class id {
        public static final int dataBinding = 2131296669;
        public static final int item_touch_helper_previous_elevation = 2131297285;
        public static final int onAttachStateChangeListener = 2131297693;
        public static final int onDateChanged = 2131297694;
        public static final int textWatcher = 2131298126;

        private id() {
        }
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165340;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165341;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165342;

        private dimen() {
        }
    }

    public static final class attr {
        public static final int layoutManager = 2130968891;
        public static final int reverseLayout = 2130969030;
        public static final int spanCount = 2130969060;
        public static final int stackFromEnd = 2130969131;

        private attr() {
        }
    }
}
