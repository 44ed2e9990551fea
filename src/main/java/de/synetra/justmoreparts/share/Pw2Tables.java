/*
 * Holds the fixed tables of the PW2 share-code format: two glyph alphabets, seven part catalogs
 * where a part's position in its list is its index, a 51-colour paint palette, the tune-key slots,
 * integer widths, and four OSD layout presets. At class load the catalogs are gathered into a
 * per-kind map that parts(kind) reads. kindKey gives the text key of a part kind, osdPreset picks
 * a preset's JSON, and tuneIndex turns a tune key into a 1-based slot. All state is static and
 * built once, in the textual order of the field declarations. Because position is index, appending
 * to a list leaves earlier indexes alone, while inserting, removing or reordering entries changes
 * what an existing index points to.
 */
package de.synetra.justmoreparts.share;

import de.synetra.propwash.api.part.PartKind;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The lookup tables and field widths of the {@code PW2} share-code format.
 */
public final class Pw2Tables {

    /**
     * The class has only static members, so the private constructor stops it from being
     * instantiated.
     */
    private Pw2Tables() {}

    /** The format name. */
    public static final String FORMAT = "PW2";

    /** The header characters that identify the format. */
    public static final String PREFIX = "PW2";

    /** The format revision. */
    public static final String REVISION = "2.0";

    /** The 62-glyph alphabet: digits, upper case, then lower case letters. */
    public static final String ALPHABET =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /** The text alphabet: the 62 glyphs, then {@code ' '}, then {@code '-'} — 64 glyphs exactly. */
    public static final String TEXT_ALPHABET = ALPHABET + " -";

    /** The part slots, in codec order. */
    public static final List<PartKind> KINDS = List.of(
            PartKind.FRAME, PartKind.STACK, PartKind.MOTOR, PartKind.PROP,
            PartKind.VIDEO, PartKind.BATTERY, PartKind.ACCESSORY);

    /** The namespace used for ids that cannot be resolved. */
    public static final String UNKNOWN_NAMESPACE = "pw2.unknown";

    /** The frame catalog, in index order. */
    public static final List<String> FRAMES = List.of(
            "propwash:cinewhoop_3",
            "propwash:freestyle_5",
            "propwash:long_range_7",
            "propwash:race_5",
            "propwash:whoop_65",
            "justmoreparts:cw_25_duct",
            "justmoreparts:cw_35_duct",
            "justmoreparts:deadcat_5",
            "justmoreparts:fs_5_bash",
            "justmoreparts:fs_5_squashed",
            "justmoreparts:hframe_5",
            "justmoreparts:lr_4_x",
            "justmoreparts:lr_6_x",
            "justmoreparts:lr_7_deadcat",
            "justmoreparts:lr_8_x",
            "justmoreparts:race_5_stretched",
            "justmoreparts:tp_25_x",
            "justmoreparts:tp_2_x",
            "justmoreparts:tp_35_stretched",
            "justmoreparts:tp_3_x",
            "justmoreparts:whoop_65_lite",
            "justmoreparts:whoop_75_duct",
            "justmoreparts:whoop_85_duct",
            "justmoreparts:xclass_10",
            "justmoreparts:xclass_12",
            "justmoreparts:xclass_13",
            "justmoreparts:xclass_13_h"
    );

    /** The stack catalog, in index order. */
    public static final List<String> STACKS = List.of(
            "propwash:aio_20",
            "propwash:aio_whoop",
            "propwash:stack_30",
            "propwash:creative_fc",
            "justmoreparts:aio_20_4s_35a",
            "justmoreparts:aio_20_6s_45a",
            "justmoreparts:aio_tp_4s_20a",
            "justmoreparts:aio_tp_6s_20a",
            "justmoreparts:aio_whoop_1s_6a",
            "justmoreparts:aio_whoop_2s_12a",
            "justmoreparts:stack_20_6s_40a",
            "justmoreparts:stack_30_4s_55a",
            "justmoreparts:stack_30_6s_60a",
            "justmoreparts:stack_30_6s_80a",
            "justmoreparts:stack_30_8s_100a",
            "justmoreparts:stack_30_8s_65a"
    );

    /** The motor catalog, in index order. */
    public static final List<String> MOTORS = List.of(
            "propwash:m0802_22000",
            "propwash:m1404_4600",
            "propwash:m2004_3000",
            "propwash:m2207_1750",
            "propwash:m2306_1860",
            "propwash:m2807_1300",
            "justmoreparts:m0702_23000",
            "justmoreparts:m0702_27000",
            "justmoreparts:m0802_15500",
            "justmoreparts:m0802_19000",
            "justmoreparts:m1102_13500",
            "justmoreparts:m1102_18000",
            "justmoreparts:m1103_11000",
            "justmoreparts:m1103_8000",
            "justmoreparts:m12025_11500",
            "justmoreparts:m12025_5500",
            "justmoreparts:m1404_2750",
            "justmoreparts:m1404_3800",
            "justmoreparts:m1505_2500",
            "justmoreparts:m1505_3600",
            "justmoreparts:m2004_1700",
            "justmoreparts:m22075_1850",
            "justmoreparts:m22075_2700",
            "justmoreparts:m2207_1500",
            "justmoreparts:m2207_1950",
            "justmoreparts:m2207_2550",
            "justmoreparts:m23065_2020",
            "justmoreparts:m23065_2450",
            "justmoreparts:m2507_1500",
            "justmoreparts:m2507_1800",
            "justmoreparts:m28065_1050",
            "justmoreparts:m28065_1300",
            "justmoreparts:m2807_1100",
            "justmoreparts:m2807_1500",
            "justmoreparts:m3115_1050",
            "justmoreparts:m3115_640",
            "justmoreparts:m3115_900",
            "justmoreparts:m4214_330",
            "justmoreparts:m4214_400",
            "justmoreparts:m4214_530"
    );

    /** The prop catalog, in index order. */
    public static final List<String> PROPS = List.of(
            "propwash:p31_3b",
            "propwash:p31_4b",
            "propwash:p3_3b",
            "propwash:p51_3b",
            "propwash:p7_2b",
            "justmoreparts:p102_25_2b_pc",
            "justmoreparts:p102_30_3b_gfn",
            "justmoreparts:p130_35_4b_pc",
            "justmoreparts:p130_36_3b_bi",
            "justmoreparts:p130_40_2b_pc",
            "justmoreparts:p130_41_3b_soft",
            "justmoreparts:p130_46_3b_hard",
            "justmoreparts:p130_50_3b_gfn",
            "justmoreparts:p152_33_3b_pc",
            "justmoreparts:p152_40_2b_gfn",
            "justmoreparts:p178_35_3b_pc",
            "justmoreparts:p178_40_2b_cfn",
            "justmoreparts:p178_45_3b_gfn",
            "justmoreparts:p203_40_3b_gfn",
            "justmoreparts:p203_45_2b_cfn",
            "justmoreparts:p254_45_3b_cfn",
            "justmoreparts:p254_50_2b_carbon",
            "justmoreparts:p305_60_2b_cfn",
            "justmoreparts:p31_12_4b_hard",
            "justmoreparts:p31_14_3b_bi",
            "justmoreparts:p31_16_2b_pc",
            "justmoreparts:p330_60_3b_cfn",
            "justmoreparts:p330_70_2b_carbon",
            "justmoreparts:p40_14_5b_soft",
            "justmoreparts:p40_15_4b_pc",
            "justmoreparts:p40_17_3b_pc",
            "justmoreparts:p40_20_2b_pc",
            "justmoreparts:p45_17_4b_bi",
            "justmoreparts:p45_19_3b_pc",
            "justmoreparts:p51_18_4b_pc",
            "justmoreparts:p51_20_3b_pc",
            "justmoreparts:p65_22_4b_bi",
            "justmoreparts:p65_25_3b_pc",
            "justmoreparts:p76_24_5b_pc_duct",
            "justmoreparts:p76_25_3b_hard",
            "justmoreparts:p76_30_2b_pc",
            "justmoreparts:p89_25_5b_pc_duct",
            "justmoreparts:p89_30_3b_pc",
            "propwash:p51_29_3b"
    );

    /** The video catalog, in index order. */
    public static final List<String> VIDEOS = List.of(
            "propwash:analog_nano",
            "propwash:analog_race",
            "propwash:digital_hd",
            "propwash:digital_lite",
            "justmoreparts:analog_lr_1600",
            "justmoreparts:analog_race_800",
            "justmoreparts:analog_whoop_25mw",
            "justmoreparts:digital_hd_pro",
            "justmoreparts:digital_low_latency",
            "justmoreparts:digital_lr",
            "justmoreparts:digital_micro"
    );

    /** The battery catalog, in index order. */
    public static final List<String> BATTERIES = List.of(
            "propwash:b1s_300_hv",
            "propwash:b4s_650",
            "propwash:b6s_1100",
            "propwash:b6s_1300",
            "propwash:b6s_4000_lion",
            "justmoreparts:b1s_250_hv",
            "justmoreparts:b1s_380_hv",
            "justmoreparts:b1s_450_hv",
            "justmoreparts:b1s_550_hv",
            "justmoreparts:b1s_750_hv",
            "justmoreparts:b2s_300_hv",
            "justmoreparts:b2s_450_hv",
            "justmoreparts:b2s_650",
            "justmoreparts:b3s_450",
            "justmoreparts:b3s_650",
            "justmoreparts:b4s_1100",
            "justmoreparts:b4s_1500",
            "justmoreparts:b4s_1800",
            "justmoreparts:b4s_450",
            "justmoreparts:b4s_850",
            "justmoreparts:b6s_1500",
            "justmoreparts:b6s_1800",
            "justmoreparts:b6s_2200",
            "justmoreparts:b6s_3000_lion",
            "justmoreparts:b6s_3000_ss",
            "justmoreparts:b6s_4500_lion",
            "justmoreparts:b6s_5000",
            "justmoreparts:b6s_550",
            "justmoreparts:b6s_750",
            "justmoreparts:b6s_8400_lion",
            "justmoreparts:b6s_850",
            "justmoreparts:b8s_2200",
            "justmoreparts:b8s_4500_lion",
            "justmoreparts:b8s_5000",
            "justmoreparts:b8s_5000_ss"
    );

    /** The accessory catalog, in index order. */
    public static final List<String> ACCESSORIES = List.of(
            "propwash:action_cam_heavy",
            "propwash:action_cam_light",
            "propwash:led_strip",
            "propwash:action_cam_flashback",
            "propwash:gripper"
    );

    /** The paint palette as RGB values, in index order. */
    public static final List<Integer> COLORS = List.of(
            0xF9FFFE, 0x9D9D97, 0x474F52, 0x1D1D21, 0x835432, 0xB02E26, 0xF9801D,
            0xFED83D, 0x80C71F, 0x5E7C16, 0x169C9C, 0x3AB3DA, 0x3C44AA, 0x8932B8,
            0xC74EBD, 0xF38BAA, 0x2A2C30, 0x4E535B, 0xB8BEC6, 0xD8A93B, 0xB8693A,
            0x3FB950, 0xE6EDF3, 0x2F81F7, 0xF0F6FC, 0x1B1D20, 0xF5C518, 0xA371F7,
            0x19B3A6, 0xE5534B, 0xC9D1D9, 0xD29922, 0x30363D, 0xCF222E, 0x2D1B45,
            0x8250DF, 0x1A7F37, 0x2DA44E, 0x0B3D91, 0x0969DA, 0x54AEFF, 0xFF7B29,
            0xBF8700, 0xFB8F44, 0x7EE787, 0x1F6FEB, 0x79C0FF, 0xE16F24, 0xF778BA,
            0xFFD33D, 0xFF4D4D
    );

    /**
     * These are compile-time int constants, so the Java compiler copies their values into every
     * class that reads them; after changing one, recompile all its users, not just this class.
     */
    public static final int K_PART = 4;
    public static final int K_COLOR = 5;
    public static final int K_PAINT_SLOTS = 2;
    public static final int K_TUNE_COUNT = 2;
    /**
     * A width of zero is legal here; any code relying on these widths must accept a zero value.
     */
    public static final int K_TUNE_GAP = 0;
    public static final int K_VALUE = 7;
    public static final int K_TEXT = 3;
    public static final int K_OSD_BYTES = 8;
    public static final int K_EXTENSION_BITS = 6;
    public static final int CHECKSUM_BYTES = 2;
    public static final int MIN_FRAME_BYTES = 3;
    public static final int MAX_PAINT_SLOT_BITS = 64;

    /** The most accessories a build can carry. */
    public static final int MAX_ACCESSORIES = 255;

    /** The most extensions a code can carry. */
    public static final int MAX_EXTENSIONS = 32;

    /** The first extension layer id. */
    public static final int FIRST_EXTENSION_LAYER = 5;

    /**
     * Static fields are initialised in textual order, so this field must stay below the seven
     * catalog lists; moved above them, parts() would run first and store null for every kind. Once
     * built, parts(PartKind.PROP).get(43) returns "propwash:p51_29_3b", the 44th and last prop
     * entry.
     */
    private static final Map<PartKind, List<String>> PARTS = parts();

    /**
     * The four presets are version 1 layouts with an identical style block and the same elements
     * in the same order. They differ only in which elements are switched on and in some col/row
     * positions. In this full preset every element is on. OSD_DICTIONARY joins them in the order
     * full, standard, race, minimal, so editing one preset changes the dictionary bytes and shifts
     * the byte offset of every preset after it.
     */
    private static final String OSD_FULL = "{\"v\":1,\"preset\":\"full\",\"style\":{\"opacity\":60,\"line_opacity\":60,\"scale\":1.0,\"color\":\"#ffffff\",\"warning_color\":\"#ff4a4a\",\"outline\":\"thin\",\"background\":\"off\",\"colored_alerts\":true,\"pitch_ladder\":true,\"ladder_step_deg\":10.0},\"elements\":{\"crosshair\":{\"on\":true},\"artificial_horizon\":{\"on\":true},\"horizon_sidebars\":{\"on\":true},\"home_marker\":{\"on\":true},\"compass_bar\":{\"on\":true,\"col\":15,\"row\":0},\"heading\":{\"on\":true,\"col\":15,\"row\":1},\"home_direction\":{\"on\":true,\"col\":13,\"row\":2},\"home_distance\":{\"on\":true,\"col\":14,\"row\":2},\"link_quality\":{\"on\":true,\"col\":1,\"row\":1},\"video_signal\":{\"on\":true,\"col\":1,\"row\":2},\"rssi_dbm\":{\"on\":true,\"col\":1,\"row\":3},\"gate\":{\"on\":true,\"col\":1,\"row\":4},\"speed\":{\"on\":true,\"col\":1,\"row\":7},\"pitch_angle\":{\"on\":true,\"col\":1,\"row\":9},\"roll_angle\":{\"on\":true,\"col\":1,\"row\":10},\"battery_bar\":{\"on\":true,\"col\":1,\"row\":11},\"current\":{\"on\":true,\"col\":1,\"row\":12},\"power\":{\"on\":true,\"col\":5,\"row\":12},\"mah_drawn\":{\"on\":true,\"col\":1,\"row\":13},\"battery_voltage\":{\"on\":true,\"col\":1,\"row\":14},\"cell_voltage\":{\"on\":true,\"col\":5,\"row\":14},\"coordinates\":{\"on\":true,\"col\":1,\"row\":15},\"post_flight_stats\":{\"on\":true,\"col\":15,\"row\":1},\"split_delta\":{\"on\":true,\"col\":15,\"row\":5},\"armed_status\":{\"on\":true,\"col\":15,\"row\":9},\"warnings\":{\"on\":true,\"col\":15,\"row\":10},\"stick_overlay\":{\"on\":true,\"col\":15,\"row\":12},\"craft_name\":{\"on\":true,\"col\":15,\"row\":14},\"video_system\":{\"on\":true,\"col\":28,\"row\":1},\"clock\":{\"on\":true,\"col\":28,\"row\":11},\"on_time\":{\"on\":true,\"col\":28,\"row\":3},\"lap\":{\"on\":true,\"col\":28,\"row\":4},\"lap_time\":{\"on\":true,\"col\":28,\"row\":5},\"last_lap\":{\"on\":true,\"col\":28,\"row\":6},\"best_lap\":{\"on\":true,\"col\":28,\"row\":7},\"altitude\":{\"on\":true,\"col\":28,\"row\":8},\"vario\":{\"on\":true,\"col\":28,\"row\":9},\"g_force\":{\"on\":true,\"col\":28,\"row\":10},\"flight_mode\":{\"on\":true,\"col\":28,\"row\":12},\"throttle\":{\"on\":true,\"col\":28,\"row\":13},\"flight_time\":{\"on\":true,\"col\":28,\"row\":14},\"recording\":{\"on\":true,\"col\":28,\"row\":2},\"leds_off\":{\"on\":true,\"col\":1,\"row\":5},\"gps_sats\":{\"on\":true,\"col\":28,\"row\":15},\"vtx_channel\":{\"on\":true,\"col\":1,\"row\":6},\"tricks\":{\"on\":true,\"col\":15,\"row\":13}}}";

    /**
     * The standard preset turns off the horizon aids, compass, heading and several power readouts.
     * It also moves a few elements: speed goes from row 7 to row 12, and home direction and
     * distance move up to row 1.
     */
    private static final String OSD_STANDARD = "{\"v\":1,\"preset\":\"standard\",\"style\":{\"opacity\":60,\"line_opacity\":60,\"scale\":1.0,\"color\":\"#ffffff\",\"warning_color\":\"#ff4a4a\",\"outline\":\"thin\",\"background\":\"off\",\"colored_alerts\":true,\"pitch_ladder\":true,\"ladder_step_deg\":10.0},\"elements\":{\"crosshair\":{\"on\":true},\"artificial_horizon\":{\"on\":false},\"horizon_sidebars\":{\"on\":false},\"home_marker\":{\"on\":false},\"compass_bar\":{\"on\":false,\"col\":15,\"row\":0},\"heading\":{\"on\":false,\"col\":15,\"row\":1},\"home_direction\":{\"on\":true,\"col\":13,\"row\":1},\"home_distance\":{\"on\":true,\"col\":14,\"row\":1},\"link_quality\":{\"on\":true,\"col\":1,\"row\":1},\"video_signal\":{\"on\":true,\"col\":1,\"row\":2},\"rssi_dbm\":{\"on\":false,\"col\":1,\"row\":3},\"gate\":{\"on\":true,\"col\":1,\"row\":4},\"speed\":{\"on\":true,\"col\":1,\"row\":12},\"pitch_angle\":{\"on\":false,\"col\":1,\"row\":9},\"roll_angle\":{\"on\":false,\"col\":1,\"row\":10},\"battery_bar\":{\"on\":false,\"col\":1,\"row\":11},\"current\":{\"on\":false,\"col\":1,\"row\":12},\"power\":{\"on\":false,\"col\":5,\"row\":12},\"mah_drawn\":{\"on\":true,\"col\":1,\"row\":13},\"battery_voltage\":{\"on\":true,\"col\":1,\"row\":14},\"cell_voltage\":{\"on\":true,\"col\":5,\"row\":14},\"coordinates\":{\"on\":false,\"col\":1,\"row\":15},\"post_flight_stats\":{\"on\":true,\"col\":15,\"row\":1},\"split_delta\":{\"on\":true,\"col\":15,\"row\":5},\"armed_status\":{\"on\":true,\"col\":15,\"row\":9},\"warnings\":{\"on\":true,\"col\":15,\"row\":10},\"stick_overlay\":{\"on\":false,\"col\":15,\"row\":12},\"craft_name\":{\"on\":false,\"col\":15,\"row\":14},\"video_system\":{\"on\":false,\"col\":28,\"row\":1},\"clock\":{\"on\":false,\"col\":28,\"row\":11},\"on_time\":{\"on\":false,\"col\":28,\"row\":3},\"lap\":{\"on\":true,\"col\":28,\"row\":3},\"lap_time\":{\"on\":true,\"col\":28,\"row\":4},\"last_lap\":{\"on\":false,\"col\":28,\"row\":6},\"best_lap\":{\"on\":true,\"col\":28,\"row\":5},\"altitude\":{\"on\":true,\"col\":28,\"row\":12},\"vario\":{\"on\":false,\"col\":28,\"row\":9},\"g_force\":{\"on\":false,\"col\":28,\"row\":10},\"flight_mode\":{\"on\":true,\"col\":28,\"row\":1},\"throttle\":{\"on\":true,\"col\":28,\"row\":13},\"flight_time\":{\"on\":true,\"col\":28,\"row\":14},\"recording\":{\"on\":true,\"col\":28,\"row\":2},\"leds_off\":{\"on\":true,\"col\":1,\"row\":3},\"gps_sats\":{\"on\":true,\"col\":28,\"row\":11},\"vtx_channel\":{\"on\":true,\"col\":1,\"row\":5},\"tricks\":{\"on\":true,\"col\":15,\"row\":13}}}";

    /**
     * The race preset keeps link, video signal, gate, speed, throttle and the lap timing elements
     * (lap, lap time, last and best lap, split delta). It turns off flight time and the navigation
     * elements.
     */
    private static final String OSD_RACE = "{\"v\":1,\"preset\":\"race\",\"style\":{\"opacity\":60,\"line_opacity\":60,\"scale\":1.0,\"color\":\"#ffffff\",\"warning_color\":\"#ff4a4a\",\"outline\":\"thin\",\"background\":\"off\",\"colored_alerts\":true,\"pitch_ladder\":true,\"ladder_step_deg\":10.0},\"elements\":{\"crosshair\":{\"on\":true},\"artificial_horizon\":{\"on\":false},\"horizon_sidebars\":{\"on\":false},\"home_marker\":{\"on\":false},\"compass_bar\":{\"on\":false,\"col\":15,\"row\":0},\"heading\":{\"on\":false,\"col\":15,\"row\":1},\"home_direction\":{\"on\":false,\"col\":13,\"row\":2},\"home_distance\":{\"on\":false,\"col\":14,\"row\":2},\"link_quality\":{\"on\":true,\"col\":1,\"row\":1},\"video_signal\":{\"on\":true,\"col\":1,\"row\":2},\"rssi_dbm\":{\"on\":false,\"col\":1,\"row\":3},\"gate\":{\"on\":true,\"col\":1,\"row\":4},\"speed\":{\"on\":true,\"col\":1,\"row\":13},\"pitch_angle\":{\"on\":false,\"col\":1,\"row\":9},\"roll_angle\":{\"on\":false,\"col\":1,\"row\":10},\"battery_bar\":{\"on\":false,\"col\":1,\"row\":11},\"current\":{\"on\":false,\"col\":1,\"row\":12},\"power\":{\"on\":false,\"col\":5,\"row\":12},\"mah_drawn\":{\"on\":false,\"col\":1,\"row\":13},\"battery_voltage\":{\"on\":true,\"col\":1,\"row\":14},\"cell_voltage\":{\"on\":false,\"col\":5,\"row\":14},\"coordinates\":{\"on\":false,\"col\":1,\"row\":15},\"post_flight_stats\":{\"on\":false,\"col\":15,\"row\":3},\"split_delta\":{\"on\":true,\"col\":15,\"row\":4},\"armed_status\":{\"on\":true,\"col\":15,\"row\":9},\"warnings\":{\"on\":true,\"col\":15,\"row\":10},\"stick_overlay\":{\"on\":false,\"col\":15,\"row\":12},\"craft_name\":{\"on\":false,\"col\":15,\"row\":14},\"video_system\":{\"on\":false,\"col\":28,\"row\":1},\"clock\":{\"on\":false,\"col\":28,\"row\":11},\"on_time\":{\"on\":false,\"col\":28,\"row\":3},\"lap\":{\"on\":true,\"col\":28,\"row\":2},\"lap_time\":{\"on\":true,\"col\":28,\"row\":3},\"last_lap\":{\"on\":true,\"col\":28,\"row\":4},\"best_lap\":{\"on\":true,\"col\":28,\"row\":5},\"altitude\":{\"on\":false,\"col\":28,\"row\":8},\"vario\":{\"on\":false,\"col\":28,\"row\":9},\"g_force\":{\"on\":false,\"col\":28,\"row\":10},\"flight_mode\":{\"on\":false,\"col\":28,\"row\":12},\"throttle\":{\"on\":true,\"col\":28,\"row\":14},\"flight_time\":{\"on\":false,\"col\":28,\"row\":14},\"recording\":{\"on\":true,\"col\":28,\"row\":1},\"leds_off\":{\"on\":true,\"col\":1,\"row\":3},\"gps_sats\":{\"on\":false,\"col\":28,\"row\":15},\"vtx_channel\":{\"on\":true,\"col\":1,\"row\":5},\"tricks\":{\"on\":false,\"col\":15,\"row\":13}}}";

    /**
     * The minimal preset is also what osdPreset returns for any key it does not recognise. Only a
     * small set is on, among them link quality, video signal, battery voltage, warnings, lap, lap
     * time, flight mode and flight time.
     */
    private static final String OSD_MINIMAL = "{\"v\":1,\"preset\":\"minimal\",\"style\":{\"opacity\":60,\"line_opacity\":60,\"scale\":1.0,\"color\":\"#ffffff\",\"warning_color\":\"#ff4a4a\",\"outline\":\"thin\",\"background\":\"off\",\"colored_alerts\":true,\"pitch_ladder\":true,\"ladder_step_deg\":10.0},\"elements\":{\"crosshair\":{\"on\":true},\"artificial_horizon\":{\"on\":false},\"horizon_sidebars\":{\"on\":false},\"home_marker\":{\"on\":false},\"compass_bar\":{\"on\":false,\"col\":15,\"row\":0},\"heading\":{\"on\":false,\"col\":15,\"row\":1},\"home_direction\":{\"on\":false,\"col\":13,\"row\":2},\"home_distance\":{\"on\":false,\"col\":14,\"row\":2},\"link_quality\":{\"on\":true,\"col\":1,\"row\":1},\"video_signal\":{\"on\":true,\"col\":1,\"row\":2},\"rssi_dbm\":{\"on\":false,\"col\":1,\"row\":3},\"gate\":{\"on\":false,\"col\":1,\"row\":4},\"speed\":{\"on\":false,\"col\":1,\"row\":7},\"pitch_angle\":{\"on\":false,\"col\":1,\"row\":9},\"roll_angle\":{\"on\":false,\"col\":1,\"row\":10},\"battery_bar\":{\"on\":false,\"col\":1,\"row\":11},\"current\":{\"on\":false,\"col\":1,\"row\":12},\"power\":{\"on\":false,\"col\":5,\"row\":12},\"mah_drawn\":{\"on\":false,\"col\":1,\"row\":13},\"battery_voltage\":{\"on\":true,\"col\":1,\"row\":14},\"cell_voltage\":{\"on\":false,\"col\":5,\"row\":14},\"coordinates\":{\"on\":false,\"col\":1,\"row\":15},\"post_flight_stats\":{\"on\":false,\"col\":15,\"row\":3},\"split_delta\":{\"on\":false,\"col\":15,\"row\":5},\"armed_status\":{\"on\":false,\"col\":15,\"row\":9},\"warnings\":{\"on\":true,\"col\":15,\"row\":3},\"stick_overlay\":{\"on\":false,\"col\":15,\"row\":12},\"craft_name\":{\"on\":false,\"col\":15,\"row\":14},\"video_system\":{\"on\":false,\"col\":28,\"row\":1},\"clock\":{\"on\":false,\"col\":28,\"row\":11},\"on_time\":{\"on\":false,\"col\":28,\"row\":3},\"lap\":{\"on\":true,\"col\":28,\"row\":3},\"lap_time\":{\"on\":true,\"col\":28,\"row\":4},\"last_lap\":{\"on\":false,\"col\":28,\"row\":6},\"best_lap\":{\"on\":false,\"col\":28,\"row\":7},\"altitude\":{\"on\":false,\"col\":28,\"row\":8},\"vario\":{\"on\":false,\"col\":28,\"row\":9},\"g_force\":{\"on\":false,\"col\":28,\"row\":10},\"flight_mode\":{\"on\":true,\"col\":28,\"row\":2},\"throttle\":{\"on\":false,\"col\":28,\"row\":13},\"flight_time\":{\"on\":true,\"col\":28,\"row\":14},\"recording\":{\"on\":true,\"col\":28,\"row\":1},\"leds_off\":{\"on\":true,\"col\":1,\"row\":3},\"gps_sats\":{\"on\":false,\"col\":28,\"row\":15},\"vtx_channel\":{\"on\":true,\"col\":1,\"row\":5},\"tricks\":{\"on\":true,\"col\":15,\"row\":13}}}";

    /** All four OSD presets concatenated, as UTF-8 bytes. */
    public static final byte[] OSD_DICTIONARY =
            (OSD_FULL + OSD_STANDARD + OSD_RACE + OSD_MINIMAL)
            .getBytes(StandardCharsets.UTF_8);

    /**
     * Builds the kind-to-catalog map read by parts(kind). There is one put per kind, matching the
     * seven entries of KINDS; a kind without a put here gets an empty list from parts(kind), not
     * an error.
     */
    private static Map<PartKind, List<String>> parts() {
        // EnumMap keys on the enum's ordinal, so lookups are array-backed and iteration follows
        // PartKind declaration order.
        var catalogs = new EnumMap<PartKind, List<String>>(PartKind.class);
        catalogs.put(PartKind.FRAME, FRAMES);
        catalogs.put(PartKind.STACK, STACKS);
        catalogs.put(PartKind.MOTOR, MOTORS);
        catalogs.put(PartKind.PROP, PROPS);
        catalogs.put(PartKind.VIDEO, VIDEOS);
        catalogs.put(PartKind.BATTERY, BATTERIES);
        catalogs.put(PartKind.ACCESSORY, ACCESSORIES);
        // The map itself stays modifiable, but it is only reachable through the private PARTS
        // field, and every value is an unmodifiable List.of list.
        return catalogs;
    }

    /** The tune-key slots: {@link ShareTables#TUNE_KEYS} plus {@code pid.armMaxAngleDeg}. */
    public static final List<String> TUNE_KEYS = tuneKeys();

    /** {@link ShareTables#TUNE_KEYS} plus the {@code pid.armMaxAngleDeg} slot. */
    private static List<String> tuneKeys() {
        // Works on a copy, so the shared ShareTables list is never modified.
        var keys = new ArrayList<String>(ShareTables.TUNE_KEYS);
        // Appending last keeps each inherited key at the same position it has in
        // ShareTables.TUNE_KEYS. If that list has n keys, this one gets slot n + 1 from tuneIndex.
        keys.add("pid.armMaxAngleDeg");
        // List.copyOf returns an unmodifiable list, so no caller can add, remove or reorder slots
        // after class initialisation.
        return List.copyOf(keys);
    }

    /** The catalog a slot draws from; empty for a kind without one. */
    public static List<String> parts(PartKind kind) {
        // A mapped kind returns its catalog list directly, unmodifiable because it came from
        // List.of. An unmapped kind gets a fresh empty list rather than null, so callers can
        // index-check against size() without a null test.
        return PARTS.getOrDefault(kind, List.of());
    }

    /** The key a {@link PartKind} is written under. */
    public static String kindKey(PartKind k) {
        // A switch over an enum throws NullPointerException when k is null, so callers must pass a
        // real kind.
        return switch (k) {
            case FRAME    -> "frame";
            case STACK    -> "stack";
            case MOTOR    -> "motor";
            case PROP     -> "prop";
            case VIDEO    -> "video";
            case BATTERY  -> "battery";
            case ACCESSORY -> "accessory";
            // Any other constant falls back to its lower-cased enum name; Locale.ROOT keeps the
            // result the same whatever the default locale is, for example under a Turkish locale
            // where 'I' would otherwise lower to a dotless i. For the seven listed kinds the
            // explicit keys equal this same lower-cased name.
            default       -> k.name().toLowerCase(Locale.ROOT);
        };
    }

    /** The OSD layout JSON of a preset; unknown keys fall back to the minimal preset. */
    public static String osdPreset(String key) {
        String s;
        // A String switch matches with equals, so matching is case-sensitive, and a null key
        // throws NullPointerException before any case is tested.
        switch (key) {
            case "full":
                s = OSD_FULL;
                break;
            case "standard":
                s = OSD_STANDARD;
                break;
            case "race":
                s = OSD_RACE;
                break;
            // Every other value lands here: "Race", " full" and "" all yield the minimal layout,
            // so a bad key never fails but silently changes the layout.
            default:
                s = OSD_MINIMAL;
                break;
        }
        return s;
    }

    /** The 1-based slot of a tune key, or 0 if it has none. */
    public static int tuneIndex(String key) {
        // indexOf returns -1 when the key is absent, which the + 1 turns into 0, the no-slot
        // value. The first key maps to 1, and if a key appears twice, indexOf finds the earlier
        // copy, so the later slot is never returned.
        return TUNE_KEYS.indexOf(key) + 1;
    }
}
