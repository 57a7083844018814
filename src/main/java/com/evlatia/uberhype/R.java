package com.evlatia.uberhype;

public final class R {
    public static final class anim {
        public static final int disappear=0x7f040000;
        public static final int grow_from_bottom=0x7f040001;
        public static final int grow_from_bottomleft_to_topright=0x7f040002;
        public static final int grow_from_bottomright_to_topleft=0x7f040003;
        public static final int grow_from_top=0x7f040004;
        public static final int grow_from_topleft_to_bottomright=0x7f040005;
        public static final int grow_from_topright_to_bottomleft=0x7f040006;
        public static final int pump_bottom=0x7f040007;
        public static final int pump_top=0x7f040008;
        public static final int rail=0x7f040009;
        public static final int shrink_from_bottom=0x7f04000a;
        public static final int shrink_from_bottomleft_to_topright=0x7f04000b;
        public static final int shrink_from_bottomright_to_topleft=0x7f04000c;
        public static final int shrink_from_top=0x7f04000d;
        public static final int shrink_from_topleft_to_bottomright=0x7f04000e;
        public static final int shrink_from_topright_to_bottomleft=0x7f04000f;
        public static final int slide_in_left=0x7f040010;
        public static final int slide_left_in=0x7f040011;
        public static final int slide_left_out=0x7f040012;
        public static final int slide_right_in=0x7f040013;
        public static final int slide_right_out=0x7f040014;
    }
    public static final class attr {
        /**  ActionBar
         */
        public static final int title=0x7f010000;
    }
    public static final class color {
        public static final int actionbar_background_end=0x7f060003;
        public static final int actionbar_background_item_pressed_end=0x7f060005;
        public static final int actionbar_background_item_pressed_start=0x7f060004;
        public static final int actionbar_background_start=0x7f060002;
        public static final int actionbar_separator=0x7f060000;
        public static final int actionbar_title=0x7f060001;
        public static final int artist_name=0x7f06000a;
        public static final int background=0x7f060006;
        public static final int bkg_media_player=0x7f06001c;
        public static final int bkg_media_player_color=0x7f060016;
        public static final int blog_text_highlight=0x7f06001d;
        public static final int download_error=0x7f06000d;
        public static final int download_success=0x7f06000c;
        public static final int header=0x7f060008;
        public static final int light_grey=0x7f060017;
        public static final int list_artist_name=0x7f060019;
        public static final int list_divider=0x7f06001b;
        public static final int list_selector=0x7f06000f;
        public static final int list_selector_2=0x7f060011;
        public static final int list_selector_3=0x7f060012;
        public static final int list_selector_default=0x7f060010;
        public static final int list_selector_twitter=0x7f06001a;
        public static final int profile_bkg_color=0x7f06000b;
        public static final int radio_colors=0x7f06001e;
        public static final int radiogroup_header=0x7f060013;
        public static final int separator=0x7f060018;
        public static final int title=0x7f060007;
        public static final int track_by=0x7f060009;
        public static final int track_detail_color=0x7f060015;
        public static final int track_item_number_bkg=0x7f060014;
        public static final int transparent=0x7f06000e;
    }
    public static final class dimen {
        public static final int actionbar_height=0x7f070000;
        public static final int actionbar_item_height=0x7f070001;
        public static final int actionbar_item_width=0x7f070002;
    }
    public static final class drawable {
        public static final int action_item_btn=0x7f020000;
        public static final int action_item_selected=0x7f020001;
        public static final int actionbar_back_indicator=0x7f020002;
        public static final int actionbar_background=0x7f020003;
        public static final int actionbar_btn=0x7f020004;
        public static final int actionbar_btn_normal=0x7f020005;
        public static final int actionbar_btn_pressed=0x7f020006;
        public static final int album_art_shape=0x7f020007;
        public static final int album_art_thumb=0x7f020008;
        public static final int arrow_down=0x7f020009;
        public static final int arrow_left_32x32=0x7f02000a;
        public static final int arrow_up=0x7f02000b;
        public static final int banner_layout_bkg=0x7f02000c;
        public static final int bg_splash=0x7f02000d;
        public static final int bkg=0x7f02000e;
        public static final int bkg_login=0x7f02000f;
        public static final int bkg_menu_item=0x7f020010;
        public static final int bkg_menu_item_o=0x7f020011;
        public static final int bkg_track_detail=0x7f020012;
        public static final int bkg_track_playing_gradient=0x7f020013;
        public static final int btn_login=0x7f020014;
        public static final int btn_more_options=0x7f020015;
        public static final int btn_next=0x7f020016;
        public static final int btn_next_track=0x7f020017;
        public static final int btn_next_track_o=0x7f020018;
        public static final int btn_pause=0x7f020019;
        public static final int btn_play=0x7f02001a;
        public static final int btn_prev=0x7f02001b;
        public static final int btn_prev_track=0x7f02001c;
        public static final int btn_prev_track_o=0x7f02001d;
        public static final int btn_shuffle=0x7f02001e;
        public static final int btn_track_favorite=0x7f02001f;
        public static final int btn_tracklist_favorite=0x7f020020;
        public static final int calendar=0x7f020021;
        public static final int cd_48x48=0x7f020022;
        public static final int close=0x7f020023;
        public static final int dashboard=0x7f020024;
        public static final int default_album_art=0x7f020025;
        public static final int document=0x7f020026;
        public static final int facebook_icon=0x7f020027;
        public static final int grey_shadow=0x7f020028;
        public static final int heart_48x48=0x7f020029;
        public static final int heart_off=0x7f02002a;
        public static final int heart_on=0x7f02002b;
        public static final int ic_favorite=0x7f02002c;
        public static final int ic_media_repeat=0x7f02002d;
        public static final int ic_media_shuffle=0x7f02002e;
        public static final int ic_media_shuffle_on=0x7f02002f;
        public static final int ic_media_shuffle_oncopy=0x7f020030;
        public static final int ic_menu_close_clear_cancel=0x7f020031;
        public static final int ic_menu_info_details=0x7f020032;
        public static final int ic_menu_login=0x7f020033;
        public static final int ic_menu_refresh=0x7f020034;
        public static final int ic_menu_send=0x7f020035;
        public static final int ic_menu_share=0x7f020036;
        public static final int ic_menu_star=0x7f020037;
        public static final int ic_more_options=0x7f020038;
        public static final int ic_more_options_o=0x7f020039;
        public static final int ic_play_count=0x7f02003a;
        public static final int ic_stat_notify=0x7f02003b;
        public static final int ic_title_album_premiere=0x7f02003c;
        public static final int ic_title_export_default=0x7f02003d;
        public static final int ic_title_follow=0x7f02003e;
        public static final int ic_title_home_default=0x7f02003f;
        public static final int ic_title_refresh=0x7f020040;
        public static final int ic_title_share_default=0x7f020041;
        public static final int icon=0x7f020042;
        public static final int icon_hypemachine=0x7f020043;
        public static final int icon_nowplaying=0x7f020044;
        public static final int icon_uberhype=0x7f020045;
        public static final int list_heart_off=0x7f020046;
        public static final int list_heart_on=0x7f020047;
        public static final int list_selector=0x7f020048;
        public static final int list_selector_2=0x7f020049;
        public static final int list_selector_3=0x7f02004a;
        public static final int list_selector_gradient_pressed=0x7f02004b;
        public static final int logo_lastfm=0x7f02004c;
        public static final int magnifying_glass_alt_32x32=0x7f02004d;
        public static final int media_player_stub=0x7f02004e;
        public static final int media_player_stub_gradient=0x7f02004f;
        public static final int media_player_stub_gradient_onclick=0x7f020050;
        public static final int menu_selector=0x7f020051;
        public static final int new_window_48x48=0x7f020052;
        public static final int play_alt_48x48=0x7f020053;
        public static final int popup=0x7f020054;
        public static final int radiobutton_bkg=0x7f020055;
        public static final int radiogroup_top_header=0x7f020056;
        public static final int read_more_32x32=0x7f020057;
        public static final int rounded_edges=0x7f020058;
        public static final int rounded_edges_listitem=0x7f020059;
        public static final int rounded_edges_o=0x7f02005a;
        public static final int rss_alt_48x48=0x7f02005b;
        public static final int segment_button=0x7f02005c;
        public static final int segment_grey=0x7f02005d;
        public static final int segment_grey_focus=0x7f02005e;
        public static final int segment_grey_press=0x7f02005f;
        public static final int segment_radio_grey_left=0x7f020060;
        public static final int segment_radio_grey_left_focus=0x7f020061;
        public static final int segment_radio_grey_left_press=0x7f020062;
        public static final int segment_radio_grey_middle=0x7f020063;
        public static final int segment_radio_grey_middle_focus=0x7f020064;
        public static final int segment_radio_grey_middle_press=0x7f020065;
        public static final int segment_radio_grey_right=0x7f020066;
        public static final int segment_radio_grey_right_focus=0x7f020067;
        public static final int segment_radio_grey_right_press=0x7f020068;
        public static final int segment_radio_left=0x7f020069;
        public static final int segment_radio_middle=0x7f02006a;
        public static final int segment_radio_right=0x7f02006b;
        public static final int segment_radio_white_left=0x7f02006c;
        public static final int segment_radio_white_left_focus=0x7f02006d;
        public static final int segment_radio_white_left_press=0x7f02006e;
        public static final int segment_radio_white_middle=0x7f02006f;
        public static final int segment_radio_white_middle_focus=0x7f020070;
        public static final int segment_radio_white_middle_press=0x7f020071;
        public static final int segment_radio_white_right=0x7f020072;
        public static final int segment_radio_white_right_focus=0x7f020073;
        public static final int segment_radio_white_right_press=0x7f020074;
        public static final int segment_white=0x7f020075;
        public static final int segment_white_focus=0x7f020076;
        public static final int subscribe_48x48=0x7f020077;
        public static final int tab_bg_selected=0x7f020078;
        public static final int tab_bg_selector=0x7f020079;
        public static final int tab_bg_unselected=0x7f02007a;
        public static final int tab_text_selector=0x7f02007b;
        public static final int tag=0x7f02007c;
    }
    public static final class id {
        public static final int AlbumArtView=0x7f0a004d;
        public static final int BannerFooterLayout=0x7f0a004e;
        public static final int BannerLayout=0x7f0a007c;
        public static final int BannerTextLayout=0x7f0a004f;
        public static final int MediaPlayerLayout=0x7f0a003d;
        public static final int PlayerControls=0x7f0a003f;
        public static final int RelativeLayout01=0x7f0a000d;
        public static final int ShadowLayout=0x7f0a0080;
        public static final int TrackArtWork=0x7f0a004c;
        public static final int TrackArtistName=0x7f0a0044;
        public static final int TrackCurrentPosition=0x7f0a0040;
        public static final int TrackDetails=0x7f0a0042;
        public static final int TrackDuration=0x7f0a0041;
        public static final int TrackDurationDetails=0x7f0a003e;
        public static final int TrackFunctionRepeat=0x7f0a0045;
        public static final int TrackName=0x7f0a0043;
        public static final int actionbar=0x7f0a000e;
        public static final int actionbar_actions=0x7f0a0008;
        public static final int actionbar_home=0x7f0a0003;
        public static final int actionbar_home_bg=0x7f0a0005;
        public static final int actionbar_home_btn=0x7f0a0006;
        public static final int actionbar_home_is_back=0x7f0a0007;
        public static final int actionbar_home_logo=0x7f0a0004;
        public static final int actionbar_item=0x7f0a000b;
        public static final int actionbar_progress=0x7f0a0009;
        public static final int actionbar_title=0x7f0a000a;
        public static final int arrow_down=0x7f0a0055;
        public static final int arrow_up=0x7f0a0054;
        public static final int bannerFooterImgView=0x7f0a007e;
        public static final int bannerImage=0x7f0a007d;
        public static final int bannerText=0x7f0a007f;
        public static final int bannerTextLine1=0x7f0a0050;
        public static final int bannerTextLine2=0x7f0a0051;
        public static final int blog_webview=0x7f0a000c;
        public static final int btn_preorder=0x7f0a0059;
        public static final int button_all_blogs=0x7f0a001a;
        public static final int button_artists=0x7f0a0017;
        public static final int button_favorites=0x7f0a0013;
        public static final int button_latest=0x7f0a0012;
        public static final int button_my_favorite_artists=0x7f0a001f;
        public static final int button_my_favorites=0x7f0a001e;
        public static final int button_my_friends_favorites=0x7f0a0020;
        public static final int button_my_subscriptions=0x7f0a001b;
        public static final int button_popular=0x7f0a0011;
        public static final int button_songs=0x7f0a0016;
        public static final int button_twitter=0x7f0a0018;
        public static final int button_twitter2=0x7f0a001c;
        public static final int emptyListView=0x7f0a0028;
        public static final int favorite_count=0x7f0a0075;
        public static final int hypeMachineIcon=0x7f0a0029;
        public static final int ic_track_favorite=0x7f0a0078;
        public static final int ic_track_favorite_count=0x7f0a0079;
        public static final int ic_track_play_count=0x7f0a0076;
        public static final int imageView1=0x7f0a0058;
        public static final int invisibleImageView=0x7f0a0065;
        public static final int iv_icon=0x7f0a0000;
        public static final int lastfm_account_add=0x7f0a002d;
        public static final int lastfm_add_account_text=0x7f0a002e;
        public static final int lastfm_layout=0x7f0a002b;
        public static final int lastfm_login=0x7f0a0031;
        public static final int lastfm_logo=0x7f0a002c;
        public static final int lastfm_password=0x7f0a0030;
        public static final int lastfm_username=0x7f0a002f;
        public static final int layout_track_list=0x7f0a0069;
        public static final int linearLayout1=0x7f0a0056;
        public static final int list1=0x7f0a006a;
        public static final int list2=0x7f0a006b;
        public static final int list3=0x7f0a006c;
        public static final int listView1=0x7f0a005e;
        public static final int listview_layout=0x7f0a0027;
        public static final int listview_tracks=0x7f0a002a;
        public static final int loading_message=0x7f0a007b;
        public static final int loading_view=0x7f0a007a;
        public static final int login_layout=0x7f0a0036;
        public static final int main_menu_icon=0x7f0a003b;
        public static final int main_menu_text=0x7f0a003c;
        public static final int main_view_flipper=0x7f0a0032;
        public static final int media_player_favorite=0x7f0a0048;
        public static final int media_player_next=0x7f0a004b;
        public static final int media_player_pause=0x7f0a004a;
        public static final int media_player_prev=0x7f0a0049;
        public static final int media_player_repeat=0x7f0a0046;
        public static final int media_player_shuffle=0x7f0a0047;
        public static final int media_player_stub=0x7f0a0021;
        public static final int message=0x7f0a0063;
        public static final int nowplaying=0x7f0a0022;
        public static final int password=0x7f0a0038;
        public static final int premier_track_name=0x7f0a0060;
        public static final int premiere_album_name=0x7f0a005c;
        public static final int premiere_artist_name=0x7f0a005a;
        public static final int premiere_divider=0x7f0a005d;
        public static final int premiere_list_layout=0x7f0a005b;
        public static final int premiere_track_duration=0x7f0a0061;
        public static final int premiere_track_number=0x7f0a005f;
        public static final int radio_group_bottom=0x7f0a0014;
        public static final int radio_group_top=0x7f0a000f;
        public static final int registerButton=0x7f0a003a;
        public static final int relativeLayout1=0x7f0a0057;
        public static final int screen=0x7f0a0002;
        public static final int scrollView=0x7f0a0062;
        public static final int scroller=0x7f0a0052;
        public static final int segment_bottom_text=0x7f0a0015;
        public static final int segment_bottom_text2=0x7f0a0019;
        public static final int segment_bottom_text3=0x7f0a001d;
        public static final int segment_text=0x7f0a0010;
        public static final int shadow_imageview=0x7f0a0081;
        public static final int shuffleButton=0x7f0a0026;
        public static final int shuffleOnLayout=0x7f0a0024;
        public static final int shuffle_textview=0x7f0a0025;
        public static final int signInButton=0x7f0a0039;
        public static final int splashImageView=0x7f0a0064;
        public static final int tabsLayout=0x7f0a0066;
        public static final int tabsText=0x7f0a0067;
        public static final int tag_name=0x7f0a0068;
        public static final int track_album_art=0x7f0a006e;
        public static final int track_album_art_layout=0x7f0a006d;
        public static final int track_artist=0x7f0a0071;
        public static final int track_details=0x7f0a006f;
        public static final int track_favorite=0x7f0a0074;
        public static final int track_list_view_1=0x7f0a0033;
        public static final int track_list_view_2=0x7f0a0034;
        public static final int track_list_view_3=0x7f0a0035;
        public static final int track_play_count=0x7f0a0077;
        public static final int track_playing_now=0x7f0a0023;
        public static final int track_title=0x7f0a0070;
        public static final int track_username=0x7f0a0073;
        public static final int track_username_prefix=0x7f0a0072;
        public static final int tracks=0x7f0a0053;
        public static final int tv_title=0x7f0a0001;
        public static final int username=0x7f0a0037;
    }
    public static final class layout {
        public static final int action_item=0x7f030000;
        public static final int actionbar=0x7f030001;
        public static final int actionbar_item=0x7f030002;
        public static final int blog_webview_layout=0x7f030003;
        public static final int default_list=0x7f030004;
        public static final int homescreen_layout=0x7f030005;
        public static final int lastfm_settings_layout=0x7f030006;
        public static final int layout_hype_main=0x7f030007;
        public static final int login_layout=0x7f030008;
        public static final int main=0x7f030009;
        public static final int main_menu_list=0x7f03000a;
        public static final int media_player=0x7f03000b;
        public static final int popup=0x7f03000c;
        public static final int premiere_layout=0x7f03000d;
        public static final int premiere_track_list_item=0x7f03000e;
        public static final int signup_layout=0x7f03000f;
        public static final int splash_layout=0x7f030010;
        public static final int tabs_bg=0x7f030011;
        public static final int tag_list_item=0x7f030012;
        public static final int taglist_layout=0x7f030013;
        public static final int track_list=0x7f030014;
        public static final int track_list_2=0x7f030015;
        public static final int track_list_3=0x7f030016;
        public static final int track_list_item=0x7f030017;
        public static final int track_list_item_loading=0x7f030018;
        public static final int track_list_layout=0x7f030019;
    }
    public static final class string {
        public static final int about=0x7f08000d;
        public static final int about_contact=0x7f080014;
        public static final int actionbar_activity_not_found=0x7f080002;
        public static final int app_name=0x7f080001;
        public static final int app_setting_no_remixes=0x7f080015;
        public static final int app_updated_msg=0x7f08001a;
        public static final int application_settings=0x7f080016;
        public static final int connect_facebook=0x7f080008;
        public static final int connect_lastfm=0x7f08000a;
        public static final int connect_publish_hypem_favs=0x7f080010;
        public static final int connect_publish_hypem_now_playing=0x7f080011;
        public static final int connect_twitter=0x7f080009;
        public static final int enable_streaming_quality=0x7f080013;
        public static final int facebook_services=0x7f08000e;
        public static final int hello=0x7f080000;
        public static final int lastfm_account=0x7f08000c;
        public static final int lastfm_add_account_text=0x7f080017;
        public static final int search_hint=0x7f080004;
        public static final int search_label=0x7f080003;
        public static final int shuffle_off=0x7f080018;
        public static final int shuffle_on=0x7f080019;
        public static final int social_services=0x7f08000b;
        public static final int soundcloud_service_label=0x7f080007;
        public static final int soundcloud_service_started=0x7f080005;
        public static final int soundcloud_service_stopped=0x7f080006;
        public static final int streaming_setting=0x7f080012;
        public static final int twitter_services=0x7f08000f;
    }
    public static final class style {
        public static final int ActionBar=0x7f090000;
        public static final int ActionBarHomeItem=0x7f090002;
        public static final int ActionBarHomeLogo=0x7f090003;
        public static final int ActionBarItem=0x7f090001;
        public static final int ActionBarProgressBar=0x7f090004;
        public static final int Animations=0x7f090007;
        public static final int Animations_PopDownMenu=0x7f090008;
        public static final int Animations_PopDownMenu_Center=0x7f090009;
        public static final int Animations_PopDownMenu_Left=0x7f09000a;
        public static final int Animations_PopDownMenu_Reflect=0x7f09000c;
        public static final int Animations_PopDownMenu_Right=0x7f09000b;
        public static final int Animations_PopUpMenu=0x7f09000d;
        public static final int Animations_PopUpMenu_Center=0x7f09000e;
        public static final int Animations_PopUpMenu_Left=0x7f09000f;
        public static final int Animations_PopUpMenu_Reflect=0x7f090011;
        public static final int Animations_PopUpMenu_Right=0x7f090010;
        public static final int Theme=0x7f090005;
        public static final int Theme_OnHype=0x7f090006;
    }
    public static final class styleable {
        /**  Attributes that can be used with a ActionBar.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ActionBar_title com.evlatia.uberhype:title}</code></td><td></td></tr>
           </table>
           @see #ActionBar_title
         */
        public static final int[] ActionBar={
            0x7f010000
        };
        /**  <p>This symbol is the offset where the {@link android.R.attr#button}
          attribute's value can be found in the {@link #CompoundButton} array.
          @attr name android:button
        */
        public static final int CompoundButton_android_button=0;
        /**  Attribute that is a compound button's button drawable.
          <p>May be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme
          attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name android:button
          @see #CompoundButton_android_button
         */
        public static final int[] CompoundButton={
            0x01010107
        };
        /**  This symbol is the offset where the {@link com.evlatia.uberhype.R.attr#title}
          attribute's value can be found in the {@link #ActionBar} array.
          @attr name com.evlatia.uberhype:title
        */
        public static final int ActionBar_title=0;
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
        public static final int searchable=0x7f050001;
    }
}
