/*
 * Holds one system message: its kind, title, body text, link and picture addresses, and a
 * timestamp, as public mutable fields.
 */
package com.oe.platform.android.entity;

public class SystemMsg
{
    public static final int TYPE_TEXT          = 0;
    public static final int TYPE_PIC           = 1;
    public static final int TYPE_PIC_TEXT      = 2;
    public static final int TYPE_LINK          = 3;

    /**
     * The constructor stores any int here without checking it against the TYPE_ constants.
     */
    public int              type;
    public String           title;
    public String           content;
    public String           url;
    public String           picUrl;
    public long             timeStamp;

    public SystemMsg(int type, String title, String content, String url, String picUrl, long timeStamp)
    {
        this.type = type;
        this.title = title;
        this.content = content;
        this.url = url;
        this.picUrl = picUrl;
        this.timeStamp = timeStamp;
    }
}
