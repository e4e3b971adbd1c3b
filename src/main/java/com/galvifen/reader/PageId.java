/*
 * Identifies a page by a type fixed at construction plus mutable x_id and page_id, with a flag
 * recording whether its content was fetched. The flag starts false and only
 * hasPageContent(boolean) changes it. changeId copies the ids only, keeping the type and the flag.
 */
package com.galvifen.reader;

public class PageId
{
    public int x_id,page_id;
    private int type;
    private boolean hasPageContent; //是否获得过这份数据的内容
    public PageId(int type)
    {
        this.type = type;
        hasPageContent=false;
    }
    public PageId(int type,int x_id,int page_id)
    {
        this.type = type;
        this.x_id = x_id;
        this.page_id = page_id;
        hasPageContent=false;
    }

    public int getType() {
        return type;
    }

    public void changeId(PageId pageId)
    {
       this.x_id = pageId.x_id;
       this.page_id = pageId.page_id;
       
    }
    public void changeId(int x_id,int page_id)
    {
       this.x_id = x_id;
       this.page_id = page_id;
    }
    //是否获得过这份数据的内容
    public void hasPageContent(boolean b)
    {
        this.hasPageContent = b;
    }
    
    public boolean hasPageContent()
    {
        return this.hasPageContent;
    }
    
}
