/*
 * Holds the shared numeric codes and string keys the launcher passes between its parts. These
 * cover item types, layout styles, animations, palette colors, database table and column names,
 * intent extras, request codes, menu ids and preference keys. It has no methods and no instances;
 * every member is a public static final value. All but the two Color.argb fields are compile-time
 * constants, which Java copies into each class that reads them, so changing a value means
 * recompiling those classes too. Codes are only distinct within their own group: 0, 1 and 2 each
 * appear in many groups, so the group a number belongs to must come from context.
 */
package de.beltano.circlelauncher.base;

import android.graphics.Color;

/**
 * Only a namespace for constants. The annotation keeps constants that nothing references from
 * raising warnings.
 */
@SuppressWarnings("unused")
public class BaseConstants {

    /**
     * A constant false, so any if on it is a constant condition and the compiler may drop the
     * guarded block entirely.
     */
    public static final boolean GLOBAL_DEBUG = false;

    public static final int GOOGLE_MARKET = 0;
    public static final int AMAZON_APPSTORE = 1;
    /**
     * Selects GOOGLE_MARKET (0) rather than AMAZON_APPSTORE (1). Because the value is inlined into
     * readers, switching stores means editing this line and rebuilding everything that uses it.
     */
    public static final int MARKET_VERSION = GOOGLE_MARKET;

    public static final String LIGHT_VERSION_EXTRA = "de.beltano.circlelauncher.base.lightVersionExtra";
    public static final int LOCALE_DEFAULT = 0;

    public static final String CL_VERSION_EXTRA = "de.beltano.circlelauncher.base.clVersion";
    /**
     * Four distinct codes, 0 to 3, that share the CL_ prefix with CL_VERSION_EXTRA above.
     */
    public static final int CL_WIDGET = 0;
    public static final int CL_SHORTCUT = 1;
    public static final int CL_SWIPE = 2;
    public static final int CL_ASSIST = 3;

    /**
     * Holds the same text that begins every constant named *_EXTRA here. Those keys spell the
     * prefix out in full rather than concatenating this field, so changing it leaves them
     * untouched.
     */
    public static final String EXTRA_PACKAGE = "de.beltano.circlelauncher.base.";

    /**
     * Item type codes, contiguous from 0 to 2.
     */
    public static final int TYPE_APPS = 0;
    public static final int TYPE_CONTACTS = 1;
    public static final int TYPE_RECENT_APPS = 2;

    /**
     * Layout style codes, contiguous from 0 (circle) to 7 (folder). A new style must take an
     * unused number.
     */
    public static final int STYLE_CIRCLE = 0;
    public static final int STYLE_HORIZONTAL_LINE = 1;
    public static final int STYLE_VERTICAL_LINE = 2;
    public static final int STYLE_LONG_SIDE_LINE = 3;
    public static final int STYLE_SHORT_SIDE_LINE = 4;
    public static final int STYLE_SQUARE = 5;
    public static final int STYLE_DOUBLE_CIRCLE = 6;
    public static final int STYLE_FOLDER = 7;

    /**
     * Opening animation codes run from 0 to 18 without gaps.
     */
    public static final int ANIMATION_DEFAULT = 0;
    public static final int ANIMATION_ACCELERATE_IN = 1;
    public static final int ANIMATION_DECELERATE_IN = 2;
    public static final int ANIMATION_BOUNCE_IN = 3;
    public static final int ANIMATION_OVERSHOOT_IN = 4;
    public static final int ANIMATION_SLIDE_IN_TOP = 5;
    public static final int ANIMATION_SLIDE_IN_BOTTOM = 6;
    public static final int ANIMATION_SLIDE_IN_LEFT = 7;
    public static final int ANIMATION_SLIDE_IN_RIGHT = 8;
    public static final int ANIMATION_BOUNCE_IN_TOP = 9;
    public static final int ANIMATION_BOUNCE_IN_BOTTOM = 10;
    public static final int ANIMATION_BOUNCE_IN_LEFT = 11;
    public static final int ANIMATION_BOUNCE_IN_RIGHT = 12;
    /**
     * Sits in the middle of the in-range, so code 13 is not a directional animation even though
     * its neighbours are.
     */
    public static final int ANIMATION_NO_ANIMATION = 13;
    public static final int ANIMATION_ROLL_IN_TOP = 14;
    public static final int ANIMATION_ROLL_IN_BOTTOM = 15;
    public static final int ANIMATION_ROLL_IN_LEFT = 16;
    public static final int ANIMATION_ROLL_IN_RIGHT = 17;
    public static final int ANIMATION_ROLL_IN_CENTER = 18;

    /**
     * Each closing code is its matching opening code plus 100, for example ACCELERATE 1 and 101,
     * ROLL_IN_TOP 14 and ROLL_OUT_TOP 114. No closing code is defined for 0 (DEFAULT) or 13
     * (NO_ANIMATION), so 100 and 113 are unused.
     */
    public static final int ANIMATION_ACCELERATE_OUT = 101;
    public static final int ANIMATION_DECELERATE_OUT = 102;
    public static final int ANIMATION_BOUNCE_OUT = 103;
    public static final int ANIMATION_OVERSHOOT_OUT = 104;
    public static final int ANIMATION_SLIDE_OUT_TOP = 105;
    public static final int ANIMATION_SLIDE_OUT_BOTTOM = 106;
    public static final int ANIMATION_SLIDE_OUT_LEFT = 107;
    public static final int ANIMATION_SLIDE_OUT_RIGHT = 108;
    public static final int ANIMATION_BOUNCE_OUT_TOP = 109;
    public static final int ANIMATION_BOUNCE_OUT_BOTTOM = 110;
    public static final int ANIMATION_BOUNCE_OUT_LEFT = 111;
    public static final int ANIMATION_BOUNCE_OUT_RIGHT = 112;
    public static final int ANIMATION_ROLL_OUT_TOP = 114;
    public static final int ANIMATION_ROLL_OUT_BOTTOM = 115;
    public static final int ANIMATION_ROLL_OUT_LEFT = 116;
    public static final int ANIMATION_ROLL_OUT_RIGHT = 117;
    public static final int ANIMATION_ROLL_OUT_CENTER = 118;

    /**
     * The three non-palette color choices are negative, which keeps them apart from every palette
     * code below, all of which lie between 1 and 800.
     */
    public static final int LABEL_COLOR_DEFAULT = -2;
    public static final int COLOR_CUSTOM = -1;
    public static final int COLOR_APP_ICON = -3;
    /**
     * Palette codes split into two bytes. The low byte picks the hue, with values that read
     * 0x01–0x09, 0x10–0x19 and 0x20 in hex. The high byte picks the variant: 0 full, 1 half, 2
     * outline, 3 ring. So the same hue keeps its low byte across all four groups.
     */
    public static final int COLOR_FULL_RED = 1;
    public static final int COLOR_FULL_PINK = 2;
    public static final int COLOR_FULL_PURPLE = 3;
    public static final int COLOR_FULL_DEEP_PURPLE = 4;
    public static final int COLOR_FULL_INDIGO = 5;
    public static final int COLOR_FULL_BLUE = 6;
    public static final int COLOR_FULL_LIGHT_BLUE = 7;
    public static final int COLOR_FULL_CYAN = 8;
    public static final int COLOR_FULL_TEAL = 9;
    public static final int COLOR_FULL_GREEN = 16;
    public static final int COLOR_FULL_LIGHT_GREEN = 17;
    public static final int COLOR_FULL_LIME = 18;
    public static final int COLOR_FULL_YELLOW = 19;
    public static final int COLOR_FULL_AMBER = 20;
    public static final int COLOR_FULL_ORANGE = 21;
    public static final int COLOR_FULL_DEEP_ORANGE = 22;
    public static final int COLOR_FULL_BROWN = 23;
    public static final int COLOR_FULL_GREY = 24;
    public static final int COLOR_FULL_BLUE_GREY = 25;
    public static final int COLOR_FULL_BLACK = 32;

    /**
     * Each half code is its full code plus 256: red 1 becomes 257, green 16 becomes 272.
     */
    public static final int COLOR_HALF_RED = 257;
    public static final int COLOR_HALF_PINK = 258;
    public static final int COLOR_HALF_PURPLE = 259;
    public static final int COLOR_HALF_DEEP_PURPLE = 260;
    public static final int COLOR_HALF_INDIGO = 261;
    public static final int COLOR_HALF_BLUE = 262;
    public static final int COLOR_HALF_LIGHT_BLUE = 263;
    public static final int COLOR_HALF_CYAN = 264;
    public static final int COLOR_HALF_TEAL = 265;
    public static final int COLOR_HALF_GREEN = 272;
    public static final int COLOR_HALF_LIGHT_GREEN = 273;
    public static final int COLOR_HALF_LIME = 274;
    public static final int COLOR_HALF_YELLOW = 275;
    public static final int COLOR_HALF_AMBER = 276;
    public static final int COLOR_HALF_ORANGE = 277;
    public static final int COLOR_HALF_DEEP_ORANGE = 278;
    public static final int COLOR_HALF_BROWN = 279;
    public static final int COLOR_HALF_GREY = 280;
    public static final int COLOR_HALF_BLUE_GREY = 281;
    public static final int COLOR_HALF_BLACK = 288;

    /**
     * Each outline code is its full code plus 512: black 32 becomes 544.
     */
    public static final int COLOR_OUTLINE_RED = 513;
    public static final int COLOR_OUTLINE_PINK = 514;
    public static final int COLOR_OUTLINE_PURPLE = 515;
    public static final int COLOR_OUTLINE_DEEP_PURPLE = 516;
    public static final int COLOR_OUTLINE_INDIGO = 517;
    public static final int COLOR_OUTLINE_BLUE = 518;
    public static final int COLOR_OUTLINE_LIGHT_BLUE = 519;
    public static final int COLOR_OUTLINE_CYAN = 520;
    public static final int COLOR_OUTLINE_TEAL = 521;
    public static final int COLOR_OUTLINE_GREEN = 528;
    public static final int COLOR_OUTLINE_LIGHT_GREEN = 529;
    public static final int COLOR_OUTLINE_LIME = 530;
    public static final int COLOR_OUTLINE_YELLOW = 531;
    public static final int COLOR_OUTLINE_AMBER = 532;
    public static final int COLOR_OUTLINE_ORANGE = 533;
    public static final int COLOR_OUTLINE_DEEP_ORANGE = 534;
    public static final int COLOR_OUTLINE_BROWN = 535;
    public static final int COLOR_OUTLINE_GREY = 536;
    public static final int COLOR_OUTLINE_BLUE_GREY = 537;
    public static final int COLOR_OUTLINE_BLACK = 544;

    /**
     * Each ring code is its full code plus 768. For example, green is 3 * 256 + 16 = 784, and code
     * % 256 gives back the hue 16 while code / 256 gives the variant 3.
     */
    public static final int COLOR_RING_RED = 769;
    public static final int COLOR_RING_PINK = 770;
    public static final int COLOR_RING_PURPLE = 771;
    public static final int COLOR_RING_DEEP_PURPLE = 772;
    public static final int COLOR_RING_INDIGO = 773;
    public static final int COLOR_RING_BLUE = 774;
    public static final int COLOR_RING_LIGHT_BLUE = 775;
    public static final int COLOR_RING_CYAN = 776;
    public static final int COLOR_RING_TEAL = 777;
    public static final int COLOR_RING_GREEN = 784;
    public static final int COLOR_RING_LIGHT_GREEN = 785;
    public static final int COLOR_RING_LIME = 786;
    public static final int COLOR_RING_YELLOW = 787;
    public static final int COLOR_RING_AMBER = 788;
    public static final int COLOR_RING_ORANGE = 789;
    public static final int COLOR_RING_DEEP_ORANGE = 790;
    public static final int COLOR_RING_BROWN = 791;
    public static final int COLOR_RING_GREY = 792;
    public static final int COLOR_RING_BLUE_GREY = 793;
    public static final int COLOR_RING_BLACK = 800;

    /**
     * Names of the database tables. The two "new_" tables sit beside the plain configuration and
     * backup tables under separate names.
     */
    public static final String TABLE_WIDGETS_CONFIGURATION = "configuration";
    public static final String TABLE_WIDGETS_BACKUP = "backup";
    public static final String TABLE_WIDGETS_NEW_CONFIGURATION = "new_configuration";
    public static final String TABLE_WIDGETS_NEW_BACKUP = "new_backup";
    public static final String TABLE_CACHE = "cache";
    /**
     * Column names for the configuration table. Each string here also exists with the same value
     * among the backup columns.
     */
    public static final String COLUMNS_CONFIGURATION_DATA = "data";
    public static final String COLUMNS_CONFIGURATION_ITEMS = "items";
    public static final String COLUMNS_CONFIGURATION_STYLE = "style";
    public static final String COLUMNS_CONFIGURATION_TYPE = "type";
    public static final String COLUMNS_CONFIGURATION_ICON = "icon";
    public static final String COLUMNS_CONFIGURATION_LABEL = "label";
    public static final String COLUMNS_CONFIGURATION_CIRCLE_COLOR = "circlecolor";
    public static final String COLUMNS_CONFIGURATION_INSTANT_DIM = "instantdim";
    public static final String COLUMNS_CONFIGURATION_DIM_VALUE = "dimvalue";
    public static final String COLUMNS_CONFIGURATION_FORCE_CENTER = "forcecenter";
    public static final String COLUMNS_CONFIGURATION_FORCE_FULLSCREEN = "forcefullscreen";
    public static final String COLUMNS_CONFIGURATION_BLUR = "blur";
    public static final String COLUMNS_CONFIGURATION_CIRCLE_SIZE = "circlesize";
    public static final String COLUMNS_CONFIGURATION_ICON_SIZE = "iconsize";
    public static final String COLUMNS_CONFIGURATION_TEXT_SIZE = "textsize";
    public static final String COLUMNS_CONFIGURATION_LABEL_COLOR = "labelcolor";
    /**
     * The Java name carries CUSTOM_, but the stored column is "iconpath", the same string as
     * COLUMNS_BACKUP_ICON_PATH.
     */
    public static final String COLUMNS_CONFIGURATION_CUSTOM_ICON_PATH = "iconpath";
    public static final String COLUMNS_CONFIGURATION_SHOW_PHONE_CONTACTS_ONLY = "showphonecontactsonly";
    public static final String COLUMNS_CONFIGURATION_SHORT_CLICK_BEHAVIOR = "shortclickbehavior";
    public static final String COLUMNS_CONFIGURATION_WIDGET_POSITION = "widgetposition";
    public static final String COLUMNS_CONFIGURATION_WIDGET_SIZE = "widgetsize";
    public static final String COLUMNS_CONFIGURATION_WIDGET_TRANSPARENCY = "widgettransparency";
    /**
     * The stored name has no "widget" prefix, unlike the three widget columns above it.
     */
    public static final String COLUMNS_CONFIGURATION_WIDGET_LABEL_POSITION = "labelposition";

    /**
     * Backup columns repeat all 23 configuration column strings and add "name", 24 in all.
     */
    public static final String COLUMNS_BACKUP_NAME = "name";
    public static final String COLUMNS_BACKUP_DATA = "data";
    public static final String COLUMNS_BACKUP_ITEMS = "items";
    public static final String COLUMNS_BACKUP_STYLE = "style";
    public static final String COLUMNS_BACKUP_TYPE = "type";
    public static final String COLUMNS_BACKUP_ICON = "icon";
    public static final String COLUMNS_BACKUP_LABEL = "label";
    public static final String COLUMNS_BACKUP_CIRCLE_COLOR = "circlecolor";
    public static final String COLUMNS_BACKUP_INSTANT_DIM = "instantdim";
    public static final String COLUMNS_BACKUP_DIM_VALUE = "dimvalue";
    public static final String COLUMNS_BACKUP_FORCE_CENTER = "forcecenter";
    public static final String COLUMNS_BACKUP_FORCE_FULLSCREEN = "forcefullscreen";
    public static final String COLUMNS_BACKUP_BLUR = "blur";
    public static final String COLUMNS_BACKUP_CIRCLE_SIZE = "circlesize";
    public static final String COLUMNS_BACKUP_ICON_SIZE = "iconsize";
    public static final String COLUMNS_BACKUP_TEXT_SIZE = "textsize";
    public static final String COLUMNS_BACKUP_LABEL_COLOR = "labelcolor";
    public static final String COLUMNS_BACKUP_ICON_PATH = "iconpath";
    public static final String COLUMNS_BACKUP_SHOW_PHONE_CONTACTS_ONLY = "showphonecontactsonly";
    public static final String COLUMNS_BACKUP_SHORT_CLICK_BEHAVIOR = "shortclickbehavior";
    public static final String COLUMNS_BACKUP_WIDGET_POSITION = "widgetposition";
    public static final String COLUMNS_BACKUP_WIDGET_SIZE = "widgetsize";
    public static final String COLUMNS_BACKUP_WIDGET_TRANSPARENCY = "widgettransparency";
    public static final String COLUMNS_BACKUP_WIDGET_LABEL_POSITION = "labelposition";

    /**
     * Cache columns reuse the strings "name", "label" and "icon" that also name backup and
     * configuration columns. Table names, not column names, keep them apart.
     */
    public static final String COLUMNS_CACHE_APP_NAME = "name";
    public static final String COLUMNS_CACHE_APP_LABEL = "label";
    public static final String COLUMNS_CACHE_APP_ICON = "icon";

    /**
     * Uses 0 as its "auto" marker, whereas LAUNCHER_VALUE_AUTO below uses -1, so the two markers
     * cannot be swapped.
     */
    public static final int WIDGET_CIRCLE_SIZE_AUTO = 0;
    /**
     * Launcher label positions form their own scale: ABOVE is 1 here but 4 among the
     * WIDGET_LABEL_POSITION codes.
     */
    public static final int LAUNCHER_LABEL_POSITION_BELOW = 0;
    public static final int LAUNCHER_LABEL_POSITION_ABOVE = 1;
    /**
     * Defaults to 100, the same number used as the first menu id below. Only the group tells them
     * apart.
     */
    public static final int WIDGET_BACKGROUND_WIDTH_DEFAULT = 100;


    public static final String SELECTED_APPS_EXTRA = "de.beltano.circlelauncher.base.selectedAppsExtra";
    public static final String SELECTED_CONTACTS_EXTRA = "de.beltano.circlelauncher.base.selectedContactsExtra";
    public static final String CONTACT_MODE_EXTRA = "de.beltano.circlelauncher.base.contactModeExtra";
    /**
     * A bare preference key with no package prefix, unlike the *_EXTRA keys around it.
     */
    public static final String ADDITIONAL_CONFIG_PREF = "additionalConfig";
    public static final String ICON_ID_EXTRA = "de.beltano.circlelauncher.base.iconIdExtra";
    public static final String ICON_PATH_EXTRA = "de.beltano.circlelauncher.base.iconPathExtra";
    public static final String FORCE_BUY_EXTRA = "de.beltano.circlelauncher.base.forceBuyExtra";
    public static final String SORTED_ITEMS_EXTRA = "de.beltano.circlelauncher.base.sortedItemsExtra";
    public static final String SORTED_ITEMS_TYPE_EXTRA = "de.beltano.circlelauncher.base.sortedItemsTypeExtra";
    public static final String SORTED_ITEMS_LABELS_EXTRA = "de.beltano.circlelauncher.base.sortedItemsLabelsExtra";
    public static final String SORTED_ITEMS_ORDER_EXTRA = "de.beltano.circlelauncher.base.sortedItemsOrderExtra";
    /**
     * Plain file name with no directory part.
     */
    public static final String CIRCLE_LAUNCHER_LICENSE_FILE = "license.key";
    /**
     * Request codes 1 to 9 are distinct, so a single switch over an incoming code can tell every
     * picker apart.
     */
    public static final int PICK_APPS_ACTIVITY = 1;
    public static final int PICK_CONTACTS_ACTIVITY = 2;
    public static final int PICK_ICON_ACTIVITY = 3;
    public static final int PICK_GALLERY_IMAGE_ACTIVITY = 4;
    public static final int PICK_ICON_FROM_ICON_PACK = 5;
    public static final int CROP_IMAGE_ACTIVITY = 6;
    public static final int SORT_ITEMS_ACTIVITY = 7;
    public static final int PICK_OPENING_SOUND_ACTIVITY = 8;
    public static final int PICK_SELECTING_SOUND_ACTIVITY = 9;
    /**
     * Kept far from 1–9 so the two permission requests never share a code with the picker requests
     * above.
     */
    public static final int ALL_PERMISSIONS_REQUEST = 666;
    public static final int DRAW_OVER_PERMISSIONS_REQUEST = 667;

    /**
     * Menu ids are grouped by hundreds: 100s launcher, 200s widget, 300s settings, 400s
     * save/restore/delete, 500 and 680–690 for about/share, 700s swipe, 800 icon image. Within a
     * group, x10 is the "more" entry and the numbers after it are its children.
     */
    public static final int MENU_LAUNCHER_TYPE = 100;
    public static final int MENU_LAUNCHER_SELECTED_ITEMS = 101;
    public static final int MENU_LAUNCHER_STYLE = 102;
    public static final int MENU_LAUNCHER_SORT_ITEMS = 103;
    /**
     * Children of this entry run 111 to 134 without gaps. The next one would be 135.
     */
    public static final int MENU_LAUNCHER_MORE = 110;
    public static final int MENU_LAUNCHER_MORE_OPEN_STYLE = 111;
    public static final int MENU_LAUNCHER_MORE_CIRCLE_SIZE = 112;
    public static final int MENU_LAUNCHER_MORE_SHOW_CENTERED = 113;
    public static final int MENU_LAUNCHER_MORE_LAUNCHER_COLOR = 114;
    public static final int MENU_LAUNCHER_MORE_X_Y_OFFSET = 115;
    public static final int MENU_LAUNCHER_MORE_ICON_SIZE = 116;
    public static final int MENU_LAUNCHER_MORE_ICON_TEXT_SIZE = 117;
    public static final int MENU_LAUNCHER_MORE_ICON_TEXT_COLOR = 118;
    public static final int MENU_LAUNCHER_MORE_USE_THEME = 119;
    public static final int MENU_LAUNCHER_MORE_SHOW_CONTACT_APP = 120;
    public static final int MENU_LAUNCHER_MORE_OPENING_ANIMATION = 121;
    public static final int MENU_LAUNCHER_MORE_OPENING_ANIMATION_SPEED = 122;
    public static final int MENU_LAUNCHER_MORE_INVERSE_SORT_ORDER = 123;
    public static final int MENU_LAUNCHER_MORE_LAUNCHER_LABEL_POSITION = 124;
    public static final int MENU_LAUNCHER_MORE_LAUNCHER_OUTLINE_COLOR = 125;
    public static final int MENU_LAUNCHER_MORE_LAUNCHER_OUTLINE_LINE = 126;
    public static final int MENU_LAUNCHER_MORE_ICON_SPACING_X = 127;
    public static final int MENU_LAUNCHER_MORE_ICON_SPACING_Y = 128;
    public static final int MENU_LAUNCHER_MORE_BACKGROUND_WIDTH = 129;
    public static final int MENU_LAUNCHER_MORE_ICON_OFFSET = 130;
    public static final int MENU_LAUNCHER_MORE_CLOSING_ANIMATION = 131;
    public static final int MENU_LAUNCHER_MORE_CLOSING_ANIMATION_SPEED = 132;
    public static final int MENU_LAUNCHER_MORE_COLUMNS_COUNT = 133;
    public static final int MENU_LAUNCHER_MORE_SECOND_CIRCLE_SIZE = 134;
    public static final int MENU_WIDGET_LABEL = 200;
    public static final int MENU_WIDGET_ICON = 201;
    /**
     * Declared between the widget ids, but its value 800 belongs to its own range.
     */
    public static final int MENU_ICON_SELECT_IMAGE = 800;
    /**
     * Sits far above every other menu id here, where the next highest is 800. This leaves the
     * whole range from 801 up to 79999 unused by these constants.
     */
    public static final int MENU_ICON_SELECT_ICON_PACK_OFFSET = 80000;
    public static final int MENU_WIDGET_MORE = 210;
    public static final int MENU_WIDGET_MORE_ICON_SIZE = 211;
    public static final int MENU_WIDGET_MORE_LABEL_COLOR = 212;
    public static final int MENU_WIDGET_MORE_LABEL_POSITION = 213;
    public static final int MENU_WIDGET_MORE_TRANSPARENCY = 214;
    public static final int MENU_WIDGET_MORE_LABEL_TEXT_SIZE = 215;

    /**
     * The settings group starts at 301 and has no 300.
     */
    public static final int MENU_SETTINGS_DIMM = 301;
    public static final int MENU_SETTINGS_INSTANT_DIMM = 302;
    public static final int MENU_SETTINGS_MORE = 310;
    public static final int MENU_SETTINGS_MORE_FORCE_FULLSCREEN = 311;
    public static final int MENU_SETTINGS_MORE_VIBRATE = 312;
    /**
     * Declared before 313. Only the values matter, so a new settings id must be checked against
     * values, not against its position in this list.
     */
    public static final int MENU_SETTINGS_MORE_DISPLAYED_CONTACTS = 314;
    public static final int MENU_SETTINGS_MORE_CONTACT_CLICK_BEHAVIOUR = 313;
    public static final int MENU_SETTINGS_MORE_CHANGE_LOCALE = 315;
    public static final int MENU_SETTINGS_MORE_REFRESH_APP_CACHE = 316;
    public static final int MENU_SETTINGS_MORE_RELOAD_BACKUP_FILES = 317;
    public static final int MENU_SETTINGS_MORE_PARALLAX_FX = 318;
    public static final int MENU_SETTINGS_MORE_CONTACT_FRAME = 319;
    public static final int MENU_SETTINGS_MORE_OPENING_SOUND = 320;
    public static final int MENU_SETTINGS_MORE_SELECTING_SOUND = 321;

    /**
     * Save, restore and delete take 400 to 402.
     */
    public static final int MENU_SAVE = 400;
    public static final int MENU_RESTORE = 401;
    public static final int MENU_DELETE = 402;

    /**
     * Swipe entries take 700 to 703, including the helper entry.
     */
    public static final int MENU_SWIPE_AREAS = 700;
    public static final int MENU_SWIPE_SENSITIVITY = 701;
    public static final int MENU_SWIPE_WIDTH = 702;
    public static final int MENU_HELPER_ACTIVITY = 703;

    public static final int MENU_ABOUT = 500;
    public static final int MENU_DOWNLOAD_MORE_DB_WARE = 680;
    public static final int MENU_SHARE = 690;

    /**
     * Four screen states, 1 to 4. Three of them share names with the launcher, widget and settings
     * "more" entries.
     */
    public static final int MENU_STATE_MAIN = 1;
    public static final int MENU_STATE_LAUNCHER_MORE = 2;
    public static final int MENU_STATE_WIDGET_MORE = 3;
    public static final int MENU_STATE_SETTINGS_MORE = 4;

    /**
     * Dialog ids 0 to 2, distinct among themselves only.
     */
    public static final int DIALOG_SHOW_MARKET_ID = 0;
    public static final int DIALOG_FIRST_START_ID = 1;
    public static final int DIALOG_RATING_ID = 2;

    /**
     * The leading dot makes the directory hidden by the Unix naming convention Android's file
     * system follows.
     */
    public static final String CIRCLE_LAUNCHER_BACKUP_DIR = ".circlelauncher_backup";


    // Glass variants: the color shifted into the upper three bytes with 0x50 as low byte
    public static final int COLOR_000000 = 0x000000;
    /**
     * Example of the rule above with a zero color: 0x000000 shifted left by a byte stays 0,
     * leaving just 0x50, which is 80 in decimal.
     */
    public static final int COLOR_000000_GLASS = 0x00000050;
    /**
     * Not every plain color here has a glass partner. Only those with a _GLASS twin can be looked
     * up that way.
     */
    public static final int COLOR_2d2d2d = 0x2d2d2d;
    public static final int COLOR_3f1f47 = 0x3f1f47;
    public static final int COLOR_00cc00 = 0x00cc00;
    public static final int COLOR_00cc00_GLASS = 0x00cc0050;
    public static final int COLOR_669900 = 0x669900;
    public static final int COLOR_669900_GLASS = 0x66990050;
    /**
     * Plain color values keep their top byte at zero, so each is a positive int no larger than
     * 0xffffff.
     */
    public static final int COLOR_ff3200 = 0xff3200;
    public static final int COLOR_fcece8 = 0xfcece8;
    public static final int COLOR_3366cc = 0x3366cc;
    public static final int COLOR_3366cc_GLASS = 0x3366cc50;
    public static final int COLOR_6699ff = 0x6699ff;
    public static final int COLOR_6699ff_GLASS = 0x6699ff50;
    public static final int COLOR_fe0338 = 0xfe0338;
    public static final int COLOR_404040 = 0x404040;
    public static final int COLOR_404040_GLASS = 0x40404050;
    public static final int COLOR_cc0000 = 0xcc0000;
    /**
     * Glass values whose first hex byte is 0x80 or more overflow into negative ints. For example,
     * 0xffffff50 is -176, so ordering comparisons on these codes do not follow their hex order.
     */
    public static final int COLOR_cc0000_GLASS = 0xcc000050;
    public static final int COLOR_003399 = 0x003399;
    public static final int COLOR_003399_GLASS = 0x00339950;
    public static final int COLOR_bfbfbf = 0xbfbfbf;
    public static final int COLOR_bfbfbf_GLASS = 0xbfbfbf50;
    public static final int COLOR_99cc33 = 0x99cc33;
    public static final int COLOR_99cc33_GLASS = 0x99cc3350;
    public static final int COLOR_ffffff = 0xffffff;
    public static final int COLOR_ffffff_GLASS = 0xffffff50;
    public static final int COLOR_00ffff = 0x00ffff;
    public static final int COLOR_00ffff_GLASS = 0x00ffff50;
    public static final int COLOR_ffcc00 = 0xffcc00;
    public static final int COLOR_ffcc00_GLASS = 0xffcc0050;
    public static final int COLOR_ff6600 = 0xff6600;
    public static final int COLOR_ff6600_GLASS = 0xff660050;
    public static final int COLOR_ff9900 = 0xff9900;
    public static final int COLOR_ff9900_GLASS = 0xff990050;
    public static final int COLOR_f4d04b = 0xf4d04b;
    public static final int COLOR_ff00ff = 0xff00ff;
    public static final int COLOR_ff00ff_GLASS = 0xff00ff50;
    public static final int COLOR_c2e20d = 0xc2e20d;
    public static final int COLOR_00cebd = 0x00cebd;

    /**
     * A second group of plain colors. COLOR_808080 matches the RGB bytes of the widget circle
     * colors below.
     */
    public static final int COLOR_808080 = 0x808080;
    public static final int COLOR_808080_GLASS = 0x80808050;
    public static final int COLOR_17c0ef = 0x17c0ef;
    public static final int COLOR_f24507 = 0xf24507;


    /**
     * Two counts, 3 days and 7 launches, alongside the rating dialog id and preference keys
     * nearby.
     */
    public static final int DAYS_UNTIL_PROMPT = 3;
    public static final int LAUNCHES_UNTIL_PROMPT = 7;
    /**
     * Preference key strings. DONT_SHOW_RATING_PREF and ASSIST_ID_PREF follow the _PREF suffix,
     * while LAUNCH_COUNT and DATE_FIRST_LAUNCH do not.
     */
    public static final String LAST_VERSION_PREF = "lastVersion";
    public static final String LAUNCH_COUNT = "launchCount";
    public static final String DATE_FIRST_LAUNCH = "dateFirstLaunch";
    public static final String DONT_SHOW_RATING_PREF = "dontShowRating";
    public static final String ASSIST_ID_PREF = "assistId";
    /**
     * Uses the same prefix as the other extras, and so begins with the text of EXTRA_PACKAGE.
     */
    public static final String CONTACT_FRAME_EXTRA = "de.beltano.circlelauncher.base.contactFrameExtra";
    /**
     * A short key with no package prefix, "contactapp".
     */
    public static final String CONTACTS_SHOW_CONTACT_APP = "contactapp";
    /**
     * Which contacts to show, 0 to 2. It is a separate scale from the click behaviours below,
     * which also start at 0.
     */
    public static final int CONTACTS_SHOW_DEFAULT = 0;
    public static final int CONTACTS_SHOW_WITH_PHONES = 1;
    public static final int CONTACTS_SHOW_ALL = 2;
    /**
     * Contact short-click actions, 0 to 3. Direct dial holds 0.
     */
    public static final int CONTACTS_SHORT_CLICK_DIRECT_DIAL = 0;
    public static final int CONTACTS_SHORT_CLICK_QUICKINFO = 1;
    public static final int CONTACTS_SHORT_CLICK_EMAIL = 2;
    public static final int CONTACTS_SHORT_CLICK_SMS = 3;
    /**
     * Frame shapes start at 1, and no frame constant takes 0.
     */
    public static final int CONTACT_IMAGE_FRAME_ROUNDED = 1;
    public static final int CONTACT_IMAGE_FRAME_CIRCLE = 2;

    /**
     * Only 0 means success. -1 marks a state not yet known, and the positive values name failures.
     */
    public static final int STATE_IMAGE_UNKNOWN = -1;
    public static final int STATE_IMAGE_OK = 0;
    public static final int STATE_NO_SDCARD_MOUNTED = 1;
    public static final int STATE_NO_IMAGE_FOUND = 2;

    /**
     * Color.argb packs alpha, red, green and blue into one int, so (80, 128, 128, 128) gives
     * 0x50808080. This differs from COLOR_808080_GLASS (0x80808050), where 0x50 sits in the low
     * byte instead of the top. Being a method call, it runs at class load and is not inlined or
     * usable as a case label.
     */
    public static final int WIDGET_CIRCLE_COLOR = Color.argb(80, 128, 128, 128);
    /**
     * Packs to 0x00808080, the same int as COLOR_808080.
     */
    public static final int WIDGET_CIRCLE_TRANSPARENT_COLOR = Color.argb(0, 128, 128, 128);
    /**
     * Uses -1 as "auto", while the widget position and circle size use 0, so a stored value's
     * meaning depends on which setting it came from.
     */
    public static final int LAUNCHER_VALUE_AUTO = -1;
    /**
     * Codes 1 to 9 follow column order, so for p in 1..9, (p - 1) / 3 gives the WIDGET_X_POS value
     * and (p - 1) % 3 the WIDGET_Y_POS value. For example, LEFT_MIDDLE 2 gives x 0 and y 1, and
     * RIGHT_BOTTOM 9 gives x 2 and y 2. 0 stands outside the grid as auto.
     */
    public static final int WIDGET_POSITION_AUTO = 0;
    public static final int WIDGET_POSITION_LEFT_TOP = 1;
    public static final int WIDGET_POSITION_LEFT_MIDDLE = 2;
    public static final int WIDGET_POSITION_LEFT_BOTTOM = 3;
    public static final int WIDGET_POSITION_MIDDLE_TOP = 4;
    public static final int WIDGET_POSITION_MIDDLE = 5;
    public static final int WIDGET_POSITION_MIDDLE_BOTTOM = 6;
    public static final int WIDGET_POSITION_RIGHT_TOP = 7;
    public static final int WIDGET_POSITION_RIGHT_MIDDLE = 8;
    public static final int WIDGET_POSITION_RIGHT_BOTTOM = 9;

    /**
     * X and Y share the values 0, 1 and 2, so a bare number does not say which axis it belongs to.
     */
    public static final int WIDGET_X_POS_LEFT = 0;
    public static final int WIDGET_Y_POS_TOP = 0;
    public static final int WIDGET_X_POS_MIDDLE = 1;
    public static final int WIDGET_Y_POS_MIDDLE = 1;
    public static final int WIDGET_X_POS_RIGHT = 2;
    public static final int WIDGET_Y_POS_BOTTOM = 2;
    /**
     * Widget label positions run 0 to 4, with ABOVE at 4. This is unlike
     * LAUNCHER_LABEL_POSITION_ABOVE, which is 1.
     */
    public static final int WIDGET_LABEL_POSITION_DEFAULT = 0;
    public static final int WIDGET_LABEL_POSITION_LABEL_BELOW = 1;
    public static final int WIDGET_LABEL_POSITION_LABEL_BELOW_HC = 2;
    public static final int WIDGET_LABEL_POSITION_LABEL_BELOW_SAMSUNG = 3;
    public static final int WIDGET_LABEL_POSITION_LABEL_ABOVE = 4;

}
