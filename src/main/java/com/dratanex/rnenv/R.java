package com.dratanex.rnenv;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int rns_default_enter_in = 2130772035;
        public static int rns_default_enter_out = 2130772036;
        public static int rns_default_exit_in = 2130772037;
        public static int rns_default_exit_out = 2130772038;
        public static int rns_fade_from_bottom = 2130772039;
        public static int rns_fade_in = 2130772040;
        public static int rns_fade_out = 2130772041;
        public static int rns_fade_to_bottom = 2130772042;
        public static int rns_ios_from_left_background_close = 2130772043;
        public static int rns_ios_from_left_background_open = 2130772044;
        public static int rns_ios_from_left_foreground_close = 2130772045;
        public static int rns_ios_from_left_foreground_open = 2130772046;
        public static int rns_ios_from_right_background_close = 2130772047;
        public static int rns_ios_from_right_background_open = 2130772048;
        public static int rns_ios_from_right_foreground_close = 2130772049;
        public static int rns_ios_from_right_foreground_open = 2130772050;
        public static int rns_no_animation_20 = 2130772051;
        public static int rns_no_animation_250 = 2130772052;
        public static int rns_no_animation_350 = 2130772053;
        public static int rns_no_animation_medium = 2130772054;
        public static int rns_slide_in_from_bottom = 2130772055;
        public static int rns_slide_in_from_left = 2130772056;
        public static int rns_slide_in_from_right = 2130772057;
        public static int rns_slide_out_to_bottom = 2130772058;
        public static int rns_slide_out_to_left = 2130772059;
        public static int rns_slide_out_to_right = 2130772060;
        public static int rns_standard_accelerate_interpolator = 2130772061;

        private anim() {
        }
    }

    public static final class attr {
        public static int blurOverlayColor = 2130903175;
        public static int blurRadius = 2130903176;
        public static int downsampleFactor = 2130903482;
        public static int overlayColor = 2130904074;

        private attr() {
        }
    }

    public static final class color {
        public static int default_overlay_color = 2131034335;

        private color() {
        }
    }

    public static final class drawable {
        public static int rns_rounder_top_corners_shape = 2131165824;

        private drawable() {
        }
    }

    public static final class id {
        public static int associated_hybrid_view_tag = 2131296380;

        private id() {
        }
    }

    public static final class integer {
        public static int default_blur_radius = 2131361798;
        public static int default_downsample_factor = 2131361799;

        private integer() {
        }
    }

    public static final class string {
        public static int app_name = 2131886113;

        private string() {
        }
    }

    public static final class style {
        public static int custom = 2131952952;

        private style() {
        }
    }

    public static final class styleable {
        public static int BlurView_blurOverlayColor;
        public static int[] BlurView = {2130903175};
        public static int BlurringView_blurRadius = 0;
        public static int BlurringView_downsampleFactor = 1;
        public static int BlurringView_overlayColor = 2;
        public static int[] BlurringView = {2130903176, 2130903482, 2130904074};

        private styleable() {
        }
    }

    public static final class xml {
        public static int file_provider_paths = 2132082692;
        public static int provider_paths = 2132082698;

        private xml() {
        }
    }
}
