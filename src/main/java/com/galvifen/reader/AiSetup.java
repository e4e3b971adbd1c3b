/*
 * Keeps the AI area's choices in one lazily loaded instance and turns their numeric codes into
 * display names. with() reads the stored JSON only once; save writes the whole object back, so a
 * changed field persists only after save. Most codes are 1-based positions in a name table, the
 * voice code is 0-based, and the level is a code looked up in LEVELS.
 */
package com.galvifen.reader;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * The AI area's choices (level, reading and writing options, reading voice). Like VocabularySetup,
 * Gson serialises every non-static field into one config row. A name method given 0 names the
 * current choice; given another number, it names that one.
 */
public class AiSetup {

    private static AiSetup instance;

    /**
     * Holds a value from LEVELS, not an index; the default 6 is the third entry.
     */
    public int ai_level = 6;
    public int reading_type = 1;
    public int reading_length = 2;
    public int image_style = 1;
    public int writing_type = 1;
    public int writing_scene = 1;
    public int writing_ele = 1;
    public int writing_str = 1;
    public String reading_prompt = "";

    /**
     * A 0-based index into VOICE_VCNS, unlike the 1-based codes above; the default 1 selects the
     * second voice id.
     */
    public int voice_vcn = 1;
    public int voice_bgs = 0;
    public int voice_speed = 50;
    public int voice_pitch = 50;
    public int voice_volume = 50;

    public int reading_loop_count = 1;
    public int paragraph_loop_count = 1;

    /**
     * LEVELS and LEVEL_NAMES are parallel arrays: the i-th code has the i-th name, so both must
     * keep the same length and order.
     */
    private static final int[] LEVELS = {1, 3, 6, 7, 8, 9, 31, 32, 33, 61, 62, 63};
    private static final String[] LEVEL_NAMES = {"小学", "初中", "高中", "大学四级", "大学六级", "考研",
            "雅思", "托福", "GRE", "商务英语", "日常英语", "旅游英语"};
    private static final String[] READING_TYPES = {"故事", "新闻", "科普", "童话", "寓言", "传记", "历史", "地理",
            "科幻", "悬疑", "幽默", "诗歌", "书信", "日记", "对话", "说明文", "议论文", "游记", "美食", "体育",
            "艺术", "环保"};
    private static final String[] READING_LENGTHS = {"100词", "200词", "300词", "400词", "500词", "800词"};
    private static final String[] IMAGE_STYLES = {"写实", "卡通", "水彩", "油画", "素描", "国画", "像素", "动漫",
            "剪纸", "版画", "水墨", "蜡笔", "彩铅", "扁平", "三维", "复古", "赛博", "童趣", "极简", "波普",
            "印象派", "插画"};
    private static final String[] WRITING_TYPES = {"记叙文", "说明文", "议论文", "应用文", "自由写作"};
    private static final String[] WRITING_SCENES = {"学校", "家庭", "旅行", "购物", "餐厅", "医院", "运动",
            "节日", "工作", "自然", "网络"};
    private static final String[] WRITING_ELEMENTS = {"句子", "段落", "短文", "书信"};
    private static final String[] WRITING_STRS = {"简单句", "并列句", "复合句", "定语从句", "被动语态"};
    /** Voice ids for the speech service, by voice_vcn (0 to 11). */
    private static final String[] VOICE_VCNS = {"xiaoyan", "aisjiuxu", "aisxping", "aisjinger", "aisbabyxu",
            "x4_enus_luna", "x4_enus_ryan", "x4_engb_ava", "x4_engb_jack", "x4_enus_gavin", "x5_enus_lindsay",
            "x5_enus_jacob"};
    private static final String[] VOICE_VCN_NAMES = {"小燕", "许久", "小萍", "小婧", "许小宝", "Luna（美）",
            "Ryan（美）", "Ava（英）", "Jack（英）", "Gavin（美）", "Lindsay（美）", "Jacob（美）"};

    public void save() {
        String cfg = new Gson().toJson(this);
        ReaderActivity.getDB().updateConfigContent("_key='AiSetup'", "AiSetup", cfg);
    }

    // Loads the saved settings once; falls back to defaults when none are stored
    public static AiSetup with() {
        if (instance == null) {
            String json = ReaderActivity.getDB().getConfigContentByKey("AiSetup");
            // Gson builds the object through the no-argument constructor, so fields missing from
            // the stored JSON keep the defaults above.
            instance = TextUtils.isEmpty(json) ? new AiSetup() : new Gson().fromJson(json, AiSetup.class);
        }
        return instance;
    }

    /**
     * Maps a 1-based code to its name; zero, a negative value or a value past the end gives the
     * first name, so reading length 7 gives the first of the six lengths.
     */
    private static String name(String[] names, int index) {
        return index >= 1 && index <= names.length ? names[index - 1] : names[0];
    }

    public String getAiLevelName(int level) {
        int l = level == 0 ? ai_level : level;
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i] == l) {
                return LEVEL_NAMES[i];
            }
        }
        // An unknown level code gives the third name, the same one as the default level 6.
        return LEVEL_NAMES[2];
    }

    public String getReadingTypeName(int type) {
        return name(READING_TYPES, type == 0 ? reading_type : type);
    }

    public String getReadingLengthName(int length) {
        return name(READING_LENGTHS, length == 0 ? reading_length : length);
    }

    public String getImageStyleName(int style) {
        return name(IMAGE_STYLES, style == 0 ? image_style : style);
    }

    public String getWritingTypeName(int type) {
        return name(WRITING_TYPES, type == 0 ? writing_type : type);
    }

    public String getWritingSceneName(int scene) {
        return name(WRITING_SCENES, scene == 0 ? writing_scene : scene);
    }

    public String getWritingElementName(int element) {
        return name(WRITING_ELEMENTS, element == 0 ? writing_ele : element);
    }

    public String getWritingStrName(int str) {
        return name(WRITING_STRS, str == 0 ? writing_str : str);
    }

    public String getVoiceVcnName(int vcn) {
        // The 0-based voice is shifted by one for the 1-based lookup, so vcn 5 gives the sixth id.
        // A passed 0 means the current choice, so voice 0 is named only when it is the current
        // one.
        return name(VOICE_VCNS, (vcn == 0 ? voice_vcn : vcn) + 1);
    }

    public String getVoiceVcnShowName(int vcn) {
        return name(VOICE_VCN_NAMES, (vcn == 0 ? voice_vcn : vcn) + 1);
    }
}
