/*
 * Application subclass that holds the signed-in user's profile in instance fields and many
 * app-wide flags in static fields. onCreate starts log collection. init() then fills the profile
 * from the local database, setUserFromJsonObject fills it from a JSON object, clear() resets it to
 * a signed-out state, and saveUserToSql writes it back. The vip value drives the static show_ad,
 * video_auto_ctl and ocr_ctl flags, so init, setUserFromJsonObject and clear each rewrite some of
 * them.
 */
package com.galvifen.reader;

import android.app.Application;

import com.galvifen.en.R;
import com.qihoo.linker.logcollector.LogCollector;
import com.qihoo.linker.logcollector.upload.HttpParameters;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends Application {
    public String uid = "0";
    public String nickname = "";
    public String name = "";
    public String deviceId = "";
    public int vip = 0;
    public String hash = "";
    public String iconUrl = "";
    public String gender = "";
    public String age = "";
    public String telephone_number = "";
    public String email = "";
    public String address = "";
    public String qq = "";
    public String wx = "";
    public String qq_openId = "";
    public String qq_openKey = "";
    public String qq_expires = "";
    public String channel = "";
    public static int show_ad;
    public static int voice_play_type=2;
    public static int voice_type=1;
    public static Integer ad_pid = ReaderActivity.MAIN_PRODUCT;
    public static int video_auto_ctl = 1;

    public static int pen_num = 12;

    public int versionCode = 0;
    public int newVersionCode = 0;

    public static int level;
    public int score = 0;
    public int  lv = 0;
    public float  di = 0f;
    public int  ci = 0;


    public static int ocr_ctl = 1;


    public static int display_module;

    public static final List<String> testUid = Arrays.asList(new String[0]);

    @Override
    public void onCreate() {
        super.onCreate();
        HttpParameters params = new HttpParameters();
        // uid is read at startup, before init() loads the stored user, so the parameter carries
        // whatever the field holds at that moment.
        params.add("uid", uid);
        LogCollector.setDebugMode(false);
        LogCollector.init(getApplicationContext(),
                "https://logs.example/logcollector/" + getString(R.string.package_name), params);
    }

    public User() {

    }

    public User(String uid, String nickname, String iconUrl) {
        this.uid = uid;
        // The nickname argument fills both name and nickname.
        this.name = nickname;
        this.nickname = nickname;
        this.iconUrl = iconUrl;
    }

    public void init() {
        HashMap<String, String> userData = ReaderActivity.getDB(getApplicationContext()).getUser();
        // An empty map leaves every field and every static flag untouched; for a non-empty map, a
        // missing key sets its field to null because HashMap.get returns null.
        if (!userData.isEmpty()) {
            this.uid = userData.get("uid");

            this.nickname = userData.get("nickname");
            this.iconUrl = userData.get("iconUrl");
            this.gender = userData.get("gender");
            this.age = userData.get("age");


            this.hash = userData.get("hash");
            this.qq_openId = userData.get("qq_openId");
            this.qq_openKey = userData.get("qq_openKey");
            this.qq_expires = userData.get("qq_expires");
            this.channel = userData.get("channel");
            this.wx = userData.get("wx");
            this.qq = userData.get("qq");
            this.name = userData.get("name");
            this.telephone_number = userData.get("telephone_number");
            this.email = userData.get("email");
            this.address = userData.get("address");
            this.vip = 0;
            // A missing or non-numeric vip value makes parseInt throw NumberFormatException, which
            // leaves vip at 0 and then turns ocr_ctl off.
            try{
                this.vip = Integer.parseInt(userData.get("vip"));
            }catch (NumberFormatException ignored){}

            if (this.vip == 1) {
                ocr_ctl = 1;
            } else {
                ocr_ctl = 0;
            }
            show_ad = (int) ReaderActivity.getDB(getApplicationContext()).getConfigValueByKey("show_ad");
            video_auto_ctl = (int) ReaderActivity.getDB(getApplicationContext()).getConfigValueByKey("video_auto_ctl");
        }
    }

    public void setUserFromJsonObject(JSONObject userData) {
        try {
            // getString and getInt throw on a missing key, so fields assigned before the failing
            // key keep their new values, later fields keep their old ones, and the vip-dependent
            // flags below are not updated.
            uid = userData.getString("uid");
            name = userData.getString("name");

            nickname = userData.getString("nickname");
            email = userData.getString("email");
            iconUrl = userData.getString("userQQlogo");
            hash = userData.getString("loghash");
            gender = userData.getString("gender");
            vip = userData.getInt("vip");
            // vip 1 hides ads and turns video_auto_ctl and ocr_ctl on, while any other value does
            // the reverse.
            if (vip == 1) {
                show_ad = 0;
                video_auto_ctl = 1;
                ocr_ctl = 1;
            } else {
                show_ad = 1;
                video_auto_ctl = 0;
                ocr_ctl = 0;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets the flags to the same values as the non-vip branch above; qq_openId, qq_openKey,
     * qq_expires, channel and deviceId are left as they are.
     */
    public void clear() {
        uid = "0";
        nickname = "";
        name = "";
        vip = 0;
        hash = "";
        iconUrl = "";
        gender = "";
        age = "";
        telephone_number = "";
        email = "";
        address = "";
        qq = "";
        wx = "";

        show_ad = 1;
        video_auto_ctl = 0;
        ocr_ctl = 0;
    }

    /**
     * Persists the profile plus the current static video_auto_ctl and show_ad values, which init()
     * later reads back by the same keys.
     */
    public void saveUserToSql() {
        ReaderActivity.getDB(getApplicationContext()).saveUser(this);
        ReaderActivity.getDB(getApplicationContext()).updateConfig("_key='video_auto_ctl'", "video_auto_ctl", video_auto_ctl);
        ReaderActivity.getDB(getApplicationContext()).updateConfig("_key='show_ad'", null, show_ad);
    }

    public static int dictInterface = 2;
    public static int main_bt_num;
    public static int font_size;

    public static int showWordListLeftOrRightDrag = 10;

    public static int cizu_match_count = 0;
    public static int eye_match_count = 0;
    public static int send_bubbing_count = 0;
    public static int bubbing_score_count = 0;
}
