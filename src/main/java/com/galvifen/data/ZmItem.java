/*
 * Plain holder of seven public, mutable fields tied to a PageId, filled in one call by create.
 */
package com.galvifen.data;

import com.galvifen.reader.PageId;

public class ZmItem {

    public int _type;
    public PageId pageId;
    public long strat_million;
    public long end_million;
    public String text_en;
    public String text_zh;
    public int vip;

    /**
     * Copies each argument into its matching field without checks, so nulls and any numbers pass
     * through unchanged.
     */
    public static ZmItem create(int _type,PageId pageId,long strat_million,long end_million,String text_en,String text_zh,int vip){
        ZmItem ret = new ZmItem();
        ret._type = _type;
        ret.pageId = pageId;
        ret.strat_million = strat_million;
        ret.end_million = end_million;
        ret.text_en = text_en;
        ret.text_zh = text_zh;
        ret.vip = vip;
        return ret;
    }

}
