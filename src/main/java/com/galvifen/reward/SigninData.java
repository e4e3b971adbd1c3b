/*
 * Holds one sign-in record with an optional server id and its epoch-seconds string, plus static
 * caches of server time and the latest sign-in list shared with SignIn.
 */
package com.galvifen.reward;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SigninData {
    public String id;
    public String timestamp;
    public long timestamp24;

    public SigninData(String timestamp) {
        this.timestamp = timestamp;
        this.timestamp24 = timestampTo24(timestamp);
    }

    public SigninData(String id, String timestamp) {
        this.id = id;
        this.timestamp = timestamp;
        this.timestamp24 = timestampTo24(timestamp);
    }

    public static SigninData now_timestamp;
    public static List<SigninData> signinData = new ArrayList<SigninData>(); // 签到数据缓存

    /**
     * Formats the instant as a local date, then parses it with 24:00:00, which the lenient parser
     * rolls to the next midnight; same-day records compare equal.
     */
    private long timestampTo24(String timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date curDate = new Date(Long.parseLong(timestamp) * 1000);
        String str =  formatter.format(curDate);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date_24 =  dateFormat.parse(str +" 24:00:00");
            return  date_24.getTime()/1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  0;
    }
}
