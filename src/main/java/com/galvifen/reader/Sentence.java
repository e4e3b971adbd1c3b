/*
 * Plain holder of four string fields, each starting empty rather than null.
 */
package com.galvifen.reader;

public class Sentence {

    public String title = "";
    public String origin = "";
    public String translate = "";
    public String from = "";

}
