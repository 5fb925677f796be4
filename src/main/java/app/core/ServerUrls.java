package app.core;

public final class ServerUrls {
    public static String baseUrl = server("https://m.newsportal.example/app/");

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

    /** The multipart upload of a report and its attachments (ReportUploadTask). */
    public static String reportUploadUrl = baseUrl + "report/upload.do";

    public static String newsPushUrl = server("https://api.newsportal.example/v4/api/news_push.json");

    public static String newsPushSettingUrl = server("https://api.newsportal.example/v4/api/news_push_setting.json");

    /** The host whose pages stay inside the app's web views. */
    public static String serverHost = android.net.Uri.parse(baseUrl).getHost();

    /**
     * The URL with its scheme and host (and port) replaced by the system property "news.server"
     * (e.g. "http://127.0.0.1:8089") when it is set; else the URL as it is.
     */
    public static String server(String url) {
        String server = System.getProperty("news.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return server.replaceAll("/+$", "") + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
