/*
 * Plain data holder whose public string fields are filled from the server's intro config; nothing
 * here checks or parses them.
 */
package app.core;

/**
 * The intro config from the server: the current app versions per platform, whether the service
 * runs, and the menu entry.
 */
public class IntroTarget
{
    public String verAndroidPhone;
    public String verAndroidTablet;
    public String verIosPhone;
    public String verIosTablet;
    public String serviceYn;
    public String menuTitle;
    public String menuImg;
    public String menuUrl;
    public String menuTarget;
}
