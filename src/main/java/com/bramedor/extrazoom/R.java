package com.bramedor.extrazoom;

public final class R {
    public static final class anim {
        public static final int scale_down=0x7f040000;
        public static final int scale_up=0x7f040001;
    }
    public static final class dimen {
        public static final int minus_plus_margin=0x7f070003;
        public static final int minus_plus_size=0x7f070001;
        public static final int ha_fsize=0x7f07001c;
        public static final int rightPanelW=0x7f070004;
        public static final int widget_margin=0x7f070000;
        public static final int camIconDim=0x7f070005;
        public static final int camIconRightMargin=0x7f070006;
        public static final int settingsIconDim=0x7f070007;
        public static final int settingsIconMargin=0x7f070008;
        public static final int settings_topBelk_margin=0x7f07000a;
        public static final int settings_topBelk_margin_inside=0x7f07000c;
        public static final int settings_othergames_h=0x7f07000d;
        public static final int zoom_text_size=0x7f070002;
        public static final int settings_start_button_fs=0x7f07000e;
        public static final int settings_start_button_margin=0x7f07000f;
        public static final int settings_start_button_triangle_h=0x7f070010;
        public static final int settings_element_fs=0x7f070013;
        public static final int settings_element_h=0x7f070012;
        public static final int settings_element_text_padding=0x7f070014;
        public static final int settings_other_games_padding=0x7f070015;
        public static final int settings_other_games_fs=0x7f070016;
        public static final int settings_other_games_between_padding=0x7f070017;
        public static final int spinner_font_size=0x7f07001b;
        public static final int settings_button_corner_radius=0x7f07001a;
        public static final int settings_start_button_triangle_space=0x7f070011;
        public static final int settings_topBelk_txtSize=0x7f07000b;
        public static final int settings_elements_border_width=0x7f070018;
        public static final int settings_elements_border_widthx2=0x7f070019;
        public static final int settings_topBelkH=0x7f070009;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020005;
        public static final int wallpaper=0x7f020029;
        public static final int icon=0x7f020006;
        public static final int scene=0x7f02001d;
        public static final int settings=0x7f02001f;
        public static final int triangle=0x7f020028;
        public static final int cam_icon=0x7f020002;
        public static final int setting_top_bck=0x7f02001e;
        public static final int start_button_bck=0x7f020024;
        public static final int settings_element=0x7f020020;
        public static final int icon_minus=0x7f020007;
        public static final int effect=0x7f020003;
        public static final int startapp_icon=0x7f020025;
        public static final int thmb_bck=0x7f020026;
        public static final int other_games_belk_shadow=0x7f02000b;
        public static final int icon_plus=0x7f020009;
        public static final int fireworks=0x7f020004;
        public static final int icon_plus_selected=0x7f02000a;
        public static final int settings_icon_selector=0x7f020021;
        public static final int icon_minus_selected=0x7f020008;
        public static final int settings_selected=0x7f020023;
        public static final int button_minus_selector=0x7f020000;
        public static final int button_plus_selected=0x7f020001;
        public static final int othergame_8=0x7f02001b;
        public static final int topbelk_shadow=0x7f020027;
        public static final int othergame_3=0x7f020017;
        public static final int othergame_16=0x7f020013;
        public static final int othergame_4=0x7f020018;
        public static final int othergame_5=0x7f020019;
        public static final int othergame_2=0x7f020016;
        public static final int othergame_17=0x7f020014;
        public static final int settings_othergames_bck=0x7f020022;
        public static final int othergame_13=0x7f020010;
        public static final int othergame_0=0x7f02000c;
        public static final int othergame_6=0x7f02001a;
        public static final int othergame_11=0x7f02000f;
        public static final int othergame_1=0x7f02000d;
        public static final int othergame_14=0x7f020011;
        public static final int othergame_18=0x7f020015;
        public static final int othergame_9=0x7f02001c;
        public static final int othergame_15=0x7f020012;
        public static final int white_balance=0x7f02002a;
        public static final int othergame_10=0x7f02000e;
    }
    public static final class id {
        public static final int spinner_ceffect=0x7f0a0003;
        public static final int spinner_cscene=0x7f0a0005;
        public static final int spinner_cwbalance=0x7f0a0007;
        public static final int iv_widget=0x7f0a0011;
        public static final int zoom_fix=0x7f0a0015;
        public static final int tv_zoom=0x7f0a0017;
        public static final int settings_element_ceffect=0x7f0a0002;
        public static final int settings_element_cscene=0x7f0a0004;
        public static final int settings_element_cwbalance=0x7f0a0006;
        public static final int ha_desc=0x7f0a0001;
        public static final int ha_image=0x7f0a0000;
        public static final int layout=0x7f0a0012;
        public static final int horizontalScroll_moreapps=0x7f0a0008;
        public static final int iv_othergames5=0x7f0a000d;
        public static final int iv_othergames1=0x7f0a0009;
        public static final int iv_othergames3=0x7f0a000b;
        public static final int iv_othergames4=0x7f0a000c;
        public static final int iv_othergames2=0x7f0a000a;
        public static final int iv_othergames8=0x7f0a0010;
        public static final int iv_othergames6=0x7f0a000e;
        public static final int iv_othergames7=0x7f0a000f;
        public static final int iv_thb=0x7f0a0019;
        public static final int surfaceView=0x7f0a0013;
        public static final int camerZoomBeyondNormal=0x7f0a0014;
        public static final int button_plus=0x7f0a0018;
        public static final int button_minus=0x7f0a0016;
    }
    public static final class layout {
        public static final int settingsactivity_layout=0x7f030001;
        public static final int zoomactivity_layout=0x7f030003;
        public static final int zoom_appwidget=0x7f030002;
        public static final int ha_layout=0x7f030000;
    }
    public static final class raw {
        public static final int camera_click=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int settings_belk_txt=0x7f080002;
        public static final int start_camera=0x7f080003;
        public static final int camera_effect=0x7f080004;
        public static final int camera_scene=0x7f080005;
        public static final int camera_white_balance=0x7f080006;
        public static final int camera_not_found=0x7f080001;
        public static final int more_apps=0x7f080007;
        public static final int wall=0x7f080008;
        public static final int rate_title=0x7f080009;
        public static final int rate_msg=0x7f08000a;
        public static final int rate_ok=0x7f08000b;
        public static final int rate_no=0x7f08000c;
        public static final int zoom_fix=0x7f08000d;
        public static final int mega_zoom_activated=0x7f08000e;
        public static final int zoom_fix_msg=0x7f08000f;
        public static final int ok=0x7f080010;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int other_games_icon=0x7f090002;
    }
    public static final class xml {
        public static final int wallpaper=0x7f050000;
        public static final int zoomwidget_info=0x7f050001;
    }
}
