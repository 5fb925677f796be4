package app.core;

public final class ServerUrls {
    public static String baseUrl = "https://m.newsportal.example/app/";

    /**
     * Static initializers run in textual order, so baseUrl is set before every concatenation
     * below. Changing baseUrl later leaves the derived URLs unchanged.
     */
    public static final String appIntroUrl;
    public static String newsMainUrl = baseUrl + "newsMain.do";

    static {
        appIntroUrl = (baseUrl + "appIntro.do");
    }

    /**
     * Template whose %s takes the news id.
     */
    public static final String endPageUrl = baseUrl + "endPage.do?newsId=%s&plink=PUSH&cooper=EXAMPLEAPP";
    public static final String newsFlashUrl = baseUrl + "newsFlash.do?plink=PUSH&cooper=EXAMPLEAPP";

    public static final String informPopupUrl = baseUrl + "inform/informInfoPopup.do";

    public static String newsPushUrl = "https://api.newsportal.example/v4/api/news_push.json";

    public static String newsPushSettingUrl = "https://api.newsportal.example/v4/api/news_push_setting.json";
}
