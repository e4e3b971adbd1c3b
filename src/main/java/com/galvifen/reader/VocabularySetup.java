/*
 * Holds word-list playback and filter settings as one process-wide instance, stored as Gson JSON
 * in the config row keyed VocabularySetup. with() loads it once or builds defaults, and save()
 * writes every non-static field back. The table name in cur_vocabulary decides the static
 * User.level and which difficulty flags and level thresholds apply. updateLevel and
 * setShowDiffDefaultData read and write the flags through with(), so they act on the stored
 * instance even when called on another object.
 */
package com.galvifen.reader;

import android.text.TextUtils;

import com.google.gson.Gson;

public class VocabularySetup {

    public boolean firstUse = true;
    private static VocabularySetup instance;
    /**
     * Runs during both construction and Gson deserialisation, so a new object gets the common
     * table name, and a stored value then overwrites it.
     */
    public String cur_vocabulary = commonTalbe();
    public String cur_play_title = "";
    public int stopOrPause = 1;
    public int download_zhk = 0;
    public int download_gk = 0;
    public int download_cet4 = 0;
    public int download_cet6 = 0;
    public int download_extra = 0;


    public int download_example = 0;//例

    public int gp = 0;

    public int cheched_diff_1 = 0;
    public int cheched_diff_2 = 1;
    public int cheched_diff_3 = 1;
    public int cheched_diff_4 = 1;
    public int cheched_diff_5 = 0;


    public int level1 = -1;
    public int level2 = -1;
    public int level3 = -1;
    public int level4 = -1;
    public int level5 = -1;

    public int show_recent = 0;
    public int show_quxian = 0;
    public int show_seek = 0;
    public int show_deleted = 0;

    public int orderby = 1;

    public int play_word_count = 0;

    public int loop_count = 1;
    public int loop_word_count = 1;

    public int front_loop_word_count = 5;
    public int front_word_count = 10;
    public int middle_loop_word_count = 2;
    public int middle_word_count = 20;

    public int max_seek_count = 20;

    public int play_extra = 1;
    public int play_spell = 1;
    public int play_spell_speed = 1;
    public int play_explain = 0;

    public int word_speaker = 0;
    public int word_speed = 5;
    public int word_pitch = 5;



    public void save() {
        // Gson skips the static instance field but includes firstUse and every other field, so the
        // whole object round-trips through with().
        String cfg = new Gson().toJson(this);
        ReaderActivity.getDB().updateConfigContent("_key='VocabularySetup'", "VocabularySetup", cfg);
    }

    public void checkDownload() {
        // Each counter holds whatever the database check returns, and noOneDownloaded treats 0 as
        // not downloaded.
        download_zhk = ReaderActivity.getDB().checkVocabularyDownload("vocabulary_zhk");
        download_gk = ReaderActivity.getDB().checkVocabularyDownload("vocabulary_gk");

        download_cet4 = ReaderActivity.getDB().checkVocabularyDownload("vocabulary_cet4");
        download_cet6 = ReaderActivity.getDB().checkVocabularyDownload("vocabulary_cet6");

        download_extra = ReaderActivity.getDB().checkVocabularyDownload("vocabulary_extra");
        download_example = ReaderActivity.getDB().checkVocabularyDownload("vocabulary_example");
    }

    public boolean   noOneDownloaded(){
        // Only the four main tables count here; the extra and example downloads are ignored.
        return download_zhk == 0 && download_gk== 0&& download_cet4 == 0 && download_cet6 == 0;
    }

    public void setCurLevelByVocabulary() {
        // Maps table names to User.level as follows: vocabulary 0, zhk 3, gk 6, cet4 7, cet6 8,
        // and anything else 0. cur_vocabulary must be non-null because equals is called on it.
        if (cur_vocabulary.equals("vocabulary")) {
            User.level = 0;
        } else if(cur_vocabulary.equals("vocabulary_zhk")) {
            User.level = 3;
        }
        else if(cur_vocabulary.equals("vocabulary_gk")) {
            User.level = 6;
        }
        else if(cur_vocabulary.equals("vocabulary_cet4")) {
            User.level = 7;
        }
        else if(cur_vocabulary.equals("vocabulary_cet6")) {
            User.level = 8;
        }
        else  {
            User.level = 0;
        }
    }

    public void setCurVocabulary(String cur_vocabulary) {
        // Stores the name first and then applies the same mapping as setCurLevelByVocabulary, so
        // User.level matches the new table; a null argument throws when equals is called on it.
        this.cur_vocabulary = cur_vocabulary;
        if (cur_vocabulary.equals("vocabulary")) {
            User.level = 0;
        } else if(this.cur_vocabulary.equals("vocabulary_zhk")) {
            User.level = 3;
        }
        else if(this.cur_vocabulary.equals("vocabulary_gk")) {
            User.level = 6;
        }
        else if(this.cur_vocabulary.equals("vocabulary_cet4")) {
            User.level = 7;
        }
        else if(this.cur_vocabulary.equals("vocabulary_cet6")) {
            User.level = 8;
        }
        else  {
            User.level = 0;
        }
    }

    public boolean curTableIsCommon() {
        if (cur_vocabulary.equals("vocabulary")) return true;
        return false;
    }
    public boolean curTableIsZhk() {
        if (cur_vocabulary.equals("vocabulary_zhk")) return true;
        return false;
    }
    public boolean curTableIsGk() {
        if (cur_vocabulary.equals("vocabulary_gk")) return true;
        return false;
    }
    public boolean curTableIsCet4() {
        if (cur_vocabulary.equals("vocabulary_cet4")) return true;
        return false;
    }
    public boolean curTableIsCet6() {
        if (cur_vocabulary.equals("vocabulary_cet6")) return true;
        return false;
    }


    public void updateLevel(){
        // Every threshold starts at -1, so a flag that is off, or a table without a branch such as
        // the common one, leaves its slot at -1.
        level1 = -1;
        level2 = -1;
        level3 = -1;
        level4 = -1;
        level5 = -1;
        if (curTableIsZhk()) {
            if (with().cheched_diff_1 == 1) level1 = 0;
            if (with().cheched_diff_2 == 1) level2 = 3;
            if (with().cheched_diff_5 == 1) level5 = 30;
        } else if (curTableIsGk()) {
            if (with().cheched_diff_1 == 1) level1 = 0;
            if (with().cheched_diff_2 == 1) level2 = 3;
            if (with().cheched_diff_3 == 1) level3 = 6;
            if (with().cheched_diff_4 == 1) level4 = 21;
            if (with().cheched_diff_5 == 1) level5 = 30;
        } else if (curTableIsCet4()) {
            if (with().cheched_diff_1 == 1) level1 = 0;
            if (with().cheched_diff_2 == 1) level2 = 6;
            if (with().cheched_diff_3 == 1) level3 = 7;
            if (with().cheched_diff_5 == 1) level5 = 30;
        } else if (curTableIsCet6()) {
            if (with().cheched_diff_1 == 1) level1 = 0;
            if (with().cheched_diff_2 == 1) level2 = 6;
            if (with().cheched_diff_3 == 1) level3 = 7;
            if (with().cheched_diff_4 == 1) level4 = 8;
            if (with().cheched_diff_5 == 1) level5 = 30;
        }
    }

    public void setShowDiffDefaultData() {
        // The common table keeps whatever flags are already set; the other tables get fixed
        // defaults written to the instance returned by with().
        if (with().curTableIsCommon()) {

        } else if (with().curTableIsZhk()) {
            with().cheched_diff_1 = 0;
            with().cheched_diff_2 = 1;
            with().cheched_diff_3 = 1;
            with().cheched_diff_4 = 1;
            with().cheched_diff_5 = 0;
        } else if (with().curTableIsGk()) {
            with().cheched_diff_1 = 0;
            with().cheched_diff_2 = 0;
            with().cheched_diff_3 = 1;
            with().cheched_diff_4 = 1;
            with().cheched_diff_5 = 0;
        } else if (with().curTableIsCet4()) {
            with().cheched_diff_1 = 0;
            with().cheched_diff_2 = 0;
            with().cheched_diff_3 = 1;
            with().cheched_diff_4 = 1;
            with().cheched_diff_5 = 0;
        } else if (with().curTableIsCet6()) {
            with().cheched_diff_1 = 0;
            with().cheched_diff_2 = 0;
            with().cheched_diff_3 = 0;
            with().cheched_diff_4 = 1;
            with().cheched_diff_5 = 0;
        }
    }

    public  void autoSetupForAiWordsByhand() {

        // All five flags are cleared first so each table branch switches on only the ones it uses;
        // a common table ends with all five off.
        cheched_diff_1 = 0;
        cheched_diff_2 = 0;
        cheched_diff_3 = 0;
        cheched_diff_4 = 0;
        cheched_diff_5 = 0;

        if (curTableIsZhk()) {
            cheched_diff_1 = 1;
            cheched_diff_2 = 1;
            cheched_diff_5 = 1;
        } else if (curTableIsGk()) {
            cheched_diff_1 = 1;
            cheched_diff_2 = 1;
            cheched_diff_3 = 1;
            cheched_diff_4 = 1;
            cheched_diff_5 = 1;
        } else if (curTableIsCet4()) {
            cheched_diff_1 = 1;
            cheched_diff_2 = 1;
            cheched_diff_3 = 1;
            cheched_diff_5 = 1;
        } else if (curTableIsCet6()) {
            cheched_diff_1 = 1;
            cheched_diff_2 = 1;
            cheched_diff_3 = 1;
            cheched_diff_4 = 1;
            cheched_diff_5 = 1;
        }

        gp = 0;
        show_quxian = 1;
        // play_word_count is refreshed from the database and the whole object is saved at once,
        // whereas setCurVocabulary, updateLevel and setShowDiffDefaultData leave saving to the
        // caller.
        play_word_count = ReaderActivity.getDB().getVocabularyCount();
        save();

    }

    // Loads the saved settings once; falls back to defaults when none are stored
    public static VocabularySetup with() {
        // Later calls return the same object without rereading the database. With no stored JSON,
        // firstUse stays true; otherwise it is forced to false whatever was saved. In both cases
        // User.level is then set from the table name.
        if (instance == null) {
            String json = ReaderActivity.getDB().getConfigContentByKey("VocabularySetup");
            if (TextUtils.isEmpty(json)) {
                instance = new VocabularySetup();
                instance.firstUse = true;
            } else {
                // Fields missing from the stored JSON keep their initialiser defaults, because
                // Gson builds the object with the no-argument constructor before filling it.
                instance = new Gson().fromJson(json, VocabularySetup.class);
                instance.firstUse = false;
            }
           instance.setCurLevelByVocabulary();
        }
        return instance;
    }

    public String commonTalbe() {
        return "vocabulary";
    }
}
