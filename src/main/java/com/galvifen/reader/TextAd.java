/*
 * Plain holder of an id, a text and a url, with the id starting as "0".
 */
package com.galvifen.reader;

public class TextAd {
    public String nid = "0";
    public String text = "";
    public String url = "";

}
