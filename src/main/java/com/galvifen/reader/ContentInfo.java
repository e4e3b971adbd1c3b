/*
 * Plain data holder for one content entry: its title, numeric id and type code.
 */
package com.galvifen.reader;

public class ContentInfo {
    //标题名字
    public String title;

    //标题的Id
    public int x_id;

    public int type;
}
