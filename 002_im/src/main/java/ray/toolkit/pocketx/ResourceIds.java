/*
 * Holds integer resource ids for this library's animations, attributes, colours, dimensions,
 * drawables, view ids, layouts, strings and styles, with each kind in its own nested class, so
 * code refers to resources by constant rather than by lookup. Styleable pairs each custom view's
 * attribute-id array with index constants that give each attribute's position in that array. The
 * ids in those arrays repeat values listed in AttrRes. A read from a styled-attribute result uses
 * the index constant for the attribute it wants, so an array's order and its index constants must
 * always change together.
 */
package ray.toolkit.pocketx;

/**
 * Holds only nested static classes of constants. It declares no methods, and being final it cannot
 * be extended.
 */
public final class ResourceIds {

  /**
   * Animation resource ids, passed wherever an anim resource id is expected. They are fixed
   * integers, not resolved at runtime.
   */
  public static final class AnimRes {

    public static final int dialog_in = 2130771978;

    public static final int dialog_out = 2130771979;
  }

  /**
   * Attribute ids that the Styleable arrays below repeat. A value here must stay equal to its copy
   * in every array that lists it; for example, eis_imageView, 2130837615, is element 0 of
   * EasyImageSwitcher.
   */
  public static final class AttrRes {

    public static final int eis_imageView = 2130837615;

    public static final int eis_position = 2130837616;

    /**
     * The three gl_ ids are consecutive values, 2130837677 to 2130837679, and appear in that same
     * order in Styleable.GridLayout.
     */
    public static final int gl_horizontalSpacing = 2130837677;

    public static final int gl_numColumns = 2130837678;

    public static final int gl_verticalSpacing = 2130837679;

    /**
     * The ten ll_ ids run consecutively from 2130837757 to 2130837766 and appear in the same order
     * in Styleable.ListLinearLayout, so ll_divider is index 0 and ll_drawBottomDivider is index 9.
     */
    public static final int ll_divider = 2130837757;

    public static final int ll_dividerAlignStartWith = 2130837758;

    public static final int ll_dividerApplyLayoutPadding = 2130837759;

    public static final int ll_dividerHeight = 2130837760;

    public static final int ll_dividerPadding = 2130837761;

    public static final int ll_dividerPaddingLeft = 2130837762;

    public static final int ll_dividerPaddingRight = 2130837763;

    public static final int ll_dividerRightOf = 2130837764;

    public static final int ll_dividerTopAndBottom = 2130837765;

    public static final int ll_drawBottomDivider = 2130837766;

    /**
     * position, text, textColor, textSize and textView are the five ids that make up
     * Styleable.EasyTextSwitcher, in this ascending order.
     */
    public static final int position = 2130837787;

    /**
     * The rv_ ids run from 2130837798 to 2130837807 and fill Styleable.RippleView in this order.
     */
    public static final int rv_alpha = 2130837798;

    public static final int rv_centered = 2130837799;

    public static final int rv_color = 2130837800;

    public static final int rv_framerate = 2130837801;

    public static final int rv_rippleDuration = 2130837802;

    public static final int rv_ripplePadding = 2130837803;

    public static final int rv_type = 2130837804;

    public static final int rv_zoom = 2130837805;

    public static final int rv_zoomDuration = 2130837806;

    public static final int rv_zoomScale = 2130837807;

    public static final int text = 2130837839;

    public static final int textColor = 2130837849;

    public static final int textSize = 2130837852;

    public static final int textView = 2130837853;
  }

  /**
   * Colour resource ids. ColorRes.text, 2130968700, is a different id from AttrRes.text,
   * 2130837839, even though the two share a name, so the class prefix matters when choosing one.
   */
  public static final class ColorRes {

    public static final int black = 2130968606;

    public static final int colorPrimary = 2130968619;

    public static final int colorPrimaryDark = 2130968620;

    public static final int dark_text_disabled = 2130968621;

    public static final int dark_text_primary = 2130968622;

    public static final int dark_text_secondary = 2130968623;

    public static final int dialog_body = 2130968624;

    public static final int dialog_message_color = 2130968625;

    public static final int dialog_title_bar = 2130968626;

    public static final int dialog_title_color = 2130968627;

    public static final int light_text_disabled = 2130968652;

    public static final int light_text_primary = 2130968653;

    public static final int light_text_secondary = 2130968654;

    public static final int rippelColor = 2130968683;

    public static final int text = 2130968700;

    public static final int text_dark = 2130968701;

    public static final int text_light = 2130968702;

    public static final int titlebar = 2130968703;

    public static final int white = 2130968710;
  }

  /**
   * Dimension resource ids. Within each group, the values follow alphabetical order of the suffix,
   * not size order: space_l is 2131034256, space_m is 2131034257 and space_xxxl is 2131034263.
   * Comparing ids therefore says nothing about which dimension is larger.
   */
  public static final class DimenRes2 {

    public static final int btn_corner_radius = 2131034186;

    public static final int btn_min_width = 2131034187;

    public static final int dialog_bg_corner = 2131034194;

    public static final int dialog_btn_vertical_padding = 2131034195;

    public static final int dialog_button_margin = 2131034196;

    public static final int dialog_min_height = 2131034198;

    public static final int dialog_space_h = 2131034203;

    public static final int dialog_space_v = 2131034204;

    public static final int icon_size_l = 2131034226;

    public static final int icon_size_m = 2131034227;

    public static final int icon_size_s = 2131034228;

    public static final int icon_size_xl = 2131034229;

    public static final int icon_size_xs = 2131034230;

    public static final int icon_size_xxl = 2131034231;

    public static final int icon_size_xxs = 2131034232;

    public static final int icon_size_xxxl = 2131034233;

    public static final int icon_size_xxxs = 2131034234;

    public static final int space_l = 2131034256;

    public static final int space_m = 2131034257;

    public static final int space_s = 2131034258;

    public static final int space_xl = 2131034259;

    public static final int space_xs = 2131034260;

    public static final int space_xxl = 2131034261;

    public static final int space_xxs = 2131034262;

    public static final int space_xxxl = 2131034263;

    public static final int text_size_l = 2131034264;

    public static final int text_size_m = 2131034265;

    public static final int text_size_s = 2131034266;

    public static final int text_size_xl = 2131034267;

    public static final int text_size_xs = 2131034268;

    public static final int text_size_xxl = 2131034269;

    public static final int text_size_xxs = 2131034270;

    public static final int thumbnail_l = 2131034271;

    public static final int thumbnail_m = 2131034272;

    public static final int thumbnail_s = 2131034273;

    public static final int thumbnail_xl = 2131034274;

    public static final int thumbnail_xs = 2131034275;

    public static final int thumbnail_xxl = 2131034276;

    public static final int thumbnail_xxs = 2131034277;

    public static final int titleBarHeight = 2131034278;

    public static final int titleBarIconInset = 2131034279;

    public static final int titleBarIconSize = 2131034280;
  }

  /**
   * Drawable resource ids for dialog backgrounds and option states, and for three images.
   */
  public static final class DrawableRes {

    public static final int dialog_background = 2131099734;

    public static final int dialog_option_background = 2131099735;

    public static final int dialog_option_def = 2131099736;

    public static final int dialog_option_press = 2131099737;

    public static final int dialog_title_background = 2131099738;

    public static final int ic_close = 2131099839;

    public static final int ic_menu_back = 2131099841;

    public static final int image_none = 2131099889;
  }

  /**
   * View ids, to pass to findViewById or to compare with View.getId. They are unrelated to the
   * attribute ids, even where a name such as top or right looks like a position.
   */
  public static final class IdRes {

    public static final int bottom = 2131165227;

    public static final int btnBottom = 2131165230;

    public static final int center = 2131165274;

    public static final int dialog_base_layout = 2131165295;

    public static final int dialog_buttons_layout = 2131165296;

    public static final int dialog_close = 2131165297;

    public static final int dialog_custom_layout = 2131165298;

    public static final int dialog_default_layout = 2131165299;

    public static final int dialog_message = 2131165300;

    public static final int dialog_title = 2131165301;

    public static final int doubleRipple = 2131165311;

    public static final int echo = 2131165314;

    public static final int layout_titlebar_menu_left = 2131165399;

    public static final int layout_titlebar_menu_right = 2131165400;

    public static final int left = 2131165401;

    public static final int menu_back = 2131165428;

    public static final int message_container = 2131165430;

    public static final int message_icon = 2131165431;

    public static final int qr_text_title = 2131165472;

    public static final int rectangle = 2131165474;

    public static final int right = 2131165478;

    public static final int simpleRipple = 2131165517;

    public static final int title_bar = 2131165551;

    public static final int top = 2131165554;

    public static final int urs_webview = 2131165668;
  }

  /**
   * Layout resource ids, to pass to setContentView or to a LayoutInflater.
   */
  public static final class LayoutRes2 {

    public static final int activity_neursnetwork = 2131296283;

    public static final int activity_webview = 2131296284;

    public static final int dialog_option_list = 2131296287;

    public static final int dialog_option_row = 2131296288;

    public static final int dialog_primary_button = 2131296289;

    public static final int dialog_secondary_button = 2131296290;

    public static final int pocketx_dialog_frame = 2131296418;
  }

  /**
   * String resource ids for getString. _new starts with an underscore because new is a Java
   * keyword and cannot be used as a field name.
   */
  public static final class StringRes2 {

    public static final int _new = 2131361792;

    public static final int add = 2131361828;

    public static final int back = 2131361834;

    public static final int cancel = 2131361835;

    public static final int clear = 2131361841;

    public static final int close = 2131361844;

    public static final int confirm = 2131361847;

    public static final int delete = 2131361850;

    public static final int dialog_width_scale = 2131361851;

    public static final int exit = 2131361916;

    public static final int fa_bell = 2131361922;

    public static final int fa_cash = 2131361923;

    public static final int fa_category = 2131361924;

    public static final int fa_chevron_down = 2131361925;

    public static final int fa_chevron_up = 2131361926;

    public static final int fa_credit_card = 2131361927;

    public static final int fa_credit_card1 = 2131361928;

    public static final int fa_credit_card2 = 2131361929;

    public static final int fa_credit_card3 = 2131361930;

    public static final int fa_edit = 2131361931;

    public static final int fa_instagram = 2131361932;

    public static final int fa_list_alt = 2131361933;

    public static final int fa_minus_sign = 2131361934;

    public static final int fa_ok = 2131361935;

    public static final int fa_order = 2131361936;

    public static final int fa_pencil = 2131361937;

    public static final int fa_plus = 2131361938;

    public static final int fa_plus_sign = 2131361939;

    public static final int fa_remove = 2131361940;

    public static final int fa_search = 2131361941;

    public static final int fa_star = 2131361942;

    public static final int fa_star_empty = 2131361943;

    public static final int fa_thumbs_up = 2131361944;

    public static final int fa_time = 2131361945;

    public static final int fa_weixin = 2131361946;

    public static final int fa_zhifubao = 2131361947;

    public static final int font_fa = 2131361952;

    public static final int no = 2131361993;

    public static final int ok = 2131361999;

    public static final int pause = 2131362002;

    public static final int retry = 2131362021;

    public static final int save = 2131362023;

    public static final int set = 2131362029;

    public static final int start = 2131362033;

    public static final int stop = 2131362035;

    public static final int submit = 2131362036;

    public static final int wdp = 2131362062;

    public static final int yes = 2131362065;
  }

  /**
   * Style and theme ids, passed wherever a style resource id is expected.
   */
  public static final class StyleRes {

    public static final int CustomDialogBaseTheme = 2131427494;

    public static final int DialogAnimation = 2131427495;

    public static final int DialogX = 2131427496;

    public static final int DialogX_Button = 2131427497;

    public static final int DialogX_Button_Primary = 2131427498;

    public static final int DialogX_Button_Secondary = 2131427499;

    public static final int DialogX_CloseButton = 2131427500;

    public static final int DialogX_Layout = 2131427501;

    public static final int DialogX_Layout_Button = 2131427502;

    public static final int DialogX_Layout_Custom = 2131427503;

    public static final int DialogX_Layout_Default = 2131427504;

    public static final int DialogX_Layout_Frame = 2131427505;

    public static final int DialogX_Message = 2131427506;

    public static final int DialogX_OptionList = 2131427507;

    public static final int DialogX_OptionList_Row = 2131427508;

    public static final int DialogX_Title = 2131427509;
  }

  /**
   * Attribute arrays for custom views, each followed by index constants. A styled-attribute read
   * built from one array returns values in that array's order. For example,
   * EasyTextSwitcher_textSize = 3 reads the fourth id, 2130837852, which is AttrRes.textSize.
   */
  public static final class Styleable {

    /**
     * Two elements: AttrRes.eis_imageView, then AttrRes.eis_position. These match indices 0 and 1
     * below.
     */
    public static final int[] EasyImageSwitcher = {
      2130837615, 2130837616
    };

    public static final int EasyImageSwitcher_eis_imageView = 0;

    public static final int EasyImageSwitcher_eis_position = 1;

    /**
     * The ids are in ascending order. Inserting an attribute would shift every EasyTextSwitcher_
     * index after it.
     */
    public static final int[] EasyTextSwitcher = {
      2130837787, 2130837839, 2130837849, 2130837852, 2130837853
    };

    public static final int EasyTextSwitcher_position = 0;

    public static final int EasyTextSwitcher_text = 1;

    public static final int EasyTextSwitcher_textColor = 2;

    public static final int EasyTextSwitcher_textSize = 3;

    public static final int EasyTextSwitcher_textView = 4;

    /**
     * The elements are gl_horizontalSpacing, gl_numColumns and gl_verticalSpacing, so
     * GridLayout_gl_numColumns = 1 reads the middle one, 2130837678.
     */
    public static final int[] GridLayout = {
      2130837677, 2130837678, 2130837679
    };

    public static final int GridLayout_gl_horizontalSpacing = 0;

    public static final int GridLayout_gl_numColumns = 1;

    public static final int GridLayout_gl_verticalSpacing = 2;

    /**
     * Ten elements equal to the ll_ ids in AttrRes, so indices 0 through 9 follow that list
     * exactly.
     */
    public static final int[] ListLinearLayout = {
      2130837757, 2130837758, 2130837759, 2130837760, 2130837761, 2130837762, 2130837763, 2130837764, 2130837765, 2130837766
    };

    public static final int ListLinearLayout_ll_divider = 0;

    public static final int ListLinearLayout_ll_dividerAlignStartWith = 1;

    public static final int ListLinearLayout_ll_dividerApplyLayoutPadding = 2;

    public static final int ListLinearLayout_ll_dividerHeight = 3;

    public static final int ListLinearLayout_ll_dividerPadding = 4;

    public static final int ListLinearLayout_ll_dividerPaddingLeft = 5;

    public static final int ListLinearLayout_ll_dividerPaddingRight = 6;

    public static final int ListLinearLayout_ll_dividerRightOf = 7;

    public static final int ListLinearLayout_ll_dividerTopAndBottom = 8;

    public static final int ListLinearLayout_ll_drawBottomDivider = 9;

    /**
     * Ten rv_ ids. For example, RippleView_rv_type = 6 picks the seventh element, 2130837804,
     * which is AttrRes.rv_type.
     */
    public static final int[] RippleView = {
      2130837798, 2130837799, 2130837800, 2130837801, 2130837802, 2130837803, 2130837804, 2130837805, 2130837806, 2130837807
    };

    public static final int RippleView_rv_alpha = 0;

    public static final int RippleView_rv_centered = 1;

    public static final int RippleView_rv_color = 2;

    public static final int RippleView_rv_framerate = 3;

    public static final int RippleView_rv_rippleDuration = 4;

    public static final int RippleView_rv_ripplePadding = 5;

    public static final int RippleView_rv_type = 6;

    public static final int RippleView_rv_zoom = 7;

    public static final int RippleView_rv_zoomDuration = 8;

    public static final int RippleView_rv_zoomScale = 9;

    /**
     * Unlike every other array here, these two ids are not defined in AttrRes. Indices 0 and 1
     * below give their positions.
     */
    public static final int[] Window = {
      16842932, 16842933
    };

    public static final int Window_android_windowEnterAnimation = 0;

    public static final int Window_android_windowExitAnimation = 1;
  }
}
