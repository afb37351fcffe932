package org.it.unilever.paginatedrecyclerview;

public final class R
{
    public static final class array
    {
        public static final int loading_progress_bar_colors = 0x7f0c0000;
    }
    public static final class attr
    {
        public static final int cpbStyle = 0x7f0100b4;
        public static final int cpb_color = 0x7f0100b5;
        public static final int cpb_colors = 0x7f0100b6;
        public static final int cpb_stroke_width = 0x7f0100b7;
        public static final int cpb_min_sweep_angle = 0x7f0100b8;
        public static final int cpb_max_sweep_angle = 0x7f0100b9;
        public static final int cpb_sweep_speed = 0x7f0100ba;
        public static final int cpb_rotation_speed = 0x7f0100bb;
        public static final int spb_sections_count = 0x7f010153;
        public static final int spb_speed = 0x7f010154;
        public static final int spb_stroke_width = 0x7f010151;
        public static final int spb_stroke_separator_length = 0x7f010152;
        public static final int spb_color = 0x7f010150;
        public static final int spbStyle = 0x7f01014f;
        public static final int spb_progressiveStart_speed = 0x7f010155;
        public static final int spb_progressiveStop_speed = 0x7f010156;
        public static final int spb_interpolator = 0x7f010157;
        public static final int spb_reversed = 0x7f010158;
        public static final int spb_mirror_mode = 0x7f010159;
        public static final int spb_colors = 0x7f01015a;
        public static final int spb_background = 0x7f01015c;
        public static final int spb_progressiveStart_activated = 0x7f01015b;
        public static final int spb_generate_background_with_colors = 0x7f01015d;
        public static final int spb_gradients = 0x7f01015e;
        public static final int layoutManager = 0x7f010139;
        public static final int spanCount = 0x7f01013a;
        public static final int reverseLayout = 0x7f01013b;
        public static final int stackFromEnd = 0x7f01013c;
    }
    public static final class bool
    {
        public static final int spb_default_mirror_mode = 0x7f090006;
        public static final int spb_default_progressiveStart_activated = 0x7f090007;
        public static final int spb_default_reversed = 0x7f090008;
    }
    public static final class color
    {
        public static final int cpb_default_color = 0x7f0b0048;
        public static final int gplus_color_1 = 0x7f0b005b;
        public static final int gplus_color_2 = 0x7f0b005c;
        public static final int gplus_color_3 = 0x7f0b005d;
        public static final int gplus_color_4 = 0x7f0b005e;
        public static final int spb_default_color = 0x7f0b0084;
    }
    public static final class dimen
    {
        public static final int cpb_default_stroke_width = 0x7f070093;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0700be;
        public static final int spb_default_stroke_separator_length = 0x7f0700d1;
        public static final int spb_default_stroke_width = 0x7f0700d2;
    }
    public static final class id
    {
        public static final int btn_loadData = 0x7f0d0130;
        public static final int circularProgress = 0x7f0d0109;
        public static final int item_touch_helper_previous_elevation = 0x7f0d0007;
        public static final int pagination_progress_bar = 0x7f0d0131;
        public static final int progress_bar = 0x7f0d00eb;
        public static final int spb_interpolator_accelerate = 0x7f0d0046;
        public static final int spb_interpolator_acceleratedecelerate = 0x7f0d0047;
        public static final int spb_interpolator_decelerate = 0x7f0d0048;
        public static final int spb_interpolator_linear = 0x7f0d0049;
    }
    public static final class integer
    {
        public static final int cpb_default_max_sweep_angle = 0x7f0a0006;
        public static final int cpb_default_min_sweep_angle = 0x7f0a0007;
        public static final int spb_default_interpolator = 0x7f0a0009;
        public static final int spb_default_sections_count = 0x7f0a000a;
    }
    public static final class layout
    {
        public static final int loading_row = 0x7f04005a;
        public static final int item_default_progress = 0x7f040050;
        public static final int item_progress = 0x7f040054;
    }
    public static final class string
    {
        public static final int app_name = 0x7f06003e;
        public static final int cpb_default_rotation_speed = 0x7f0600b1;
        public static final int cpb_default_sweep_speed = 0x7f0600b2;
        public static final int define_smoothprogressbar = 0x7f0600b4;
        public static final int library_smoothprogressbar_author = 0x7f0600bc;
        public static final int library_smoothprogressbar_authorWebsite = 0x7f0600bd;
        public static final int library_smoothprogressbar_isOpenSource = 0x7f0600be;
        public static final int library_smoothprogressbar_libraryDescription = 0x7f0600bf;
        public static final int library_smoothprogressbar_libraryName = 0x7f0600c0;
        public static final int library_smoothprogressbar_libraryVersion = 0x7f0600c1;
        public static final int library_smoothprogressbar_libraryWebsite = 0x7f0600c2;
        public static final int library_smoothprogressbar_licenseId = 0x7f0600c3;
        public static final int library_smoothprogressbar_repositoryLink = 0x7f0600c4;
        public static final int spb_default_speed = 0x7f0600c5;
    }
    public static final class style
    {
        public static final int AppTheme = 0x7f08003d;
        public static final int CPB = 0x7f080084;
        public static final int SPB = 0x7f08001f;
        public static final int SmoothProgressBar = 0x7f0800ed;
        public static final int Theme_SmoothProgressBarDefaults = 0x7f08013d;
        public static final int CircularProgressBar = 0x7f0800da;
    }
    public static final class styleable
    {
        public static final int[] CircularProgressBar = {
            0x7f0100b4, 0x7f0100b5, 0x7f0100b6, 0x7f0100b7,
            0x7f0100b8, 0x7f0100b9, 0x7f0100ba, 0x7f0100bb
        };
        public static final int CircularProgressBar_cpbStyle = 0;
        public static final int CircularProgressBar_cpb_color = 1;
        public static final int CircularProgressBar_cpb_colors = 2;
        public static final int CircularProgressBar_cpb_stroke_width = 3;
        public static final int CircularProgressBar_cpb_min_sweep_angle = 4;
        public static final int CircularProgressBar_cpb_max_sweep_angle = 5;
        public static final int CircularProgressBar_cpb_sweep_speed = 6;
        public static final int CircularProgressBar_cpb_rotation_speed = 7;
        public static final int[] RecyclerView = {
            0x010100c4, 0x010100f1, 0x7f010139, 0x7f01013a,
            0x7f01013b, 0x7f01013c
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] SmoothProgressBar = {
            0x7f01014f, 0x7f010150, 0x7f010151, 0x7f010152,
            0x7f010153, 0x7f010154, 0x7f010155, 0x7f010156,
            0x7f010157, 0x7f010158, 0x7f010159, 0x7f01015a,
            0x7f01015b, 0x7f01015c, 0x7f01015d, 0x7f01015e
        };
        public static final int SmoothProgressBar_spb_background = 13;
        public static final int SmoothProgressBar_spb_color = 1;
        public static final int SmoothProgressBar_spb_colors = 11;
        public static final int SmoothProgressBar_spb_stroke_separator_length = 3;
        public static final int SmoothProgressBar_spb_generate_background_with_colors = 14;
        public static final int SmoothProgressBar_spb_gradients = 15;
        public static final int SmoothProgressBar_spb_interpolator = 8;
        public static final int SmoothProgressBar_spb_mirror_mode = 10;
        public static final int SmoothProgressBar_spb_progressiveStart_activated = 12;
        public static final int SmoothProgressBar_spb_progressiveStart_speed = 6;
        public static final int SmoothProgressBar_spb_progressiveStop_speed = 7;
        public static final int SmoothProgressBar_spb_reversed = 9;
        public static final int SmoothProgressBar_spb_sections_count = 4;
        public static final int SmoothProgressBar_spb_speed = 5;
        public static final int SmoothProgressBar_spb_stroke_width = 2;
        public static final int SmoothProgressBar_spbStyle = 0;
    }
}
