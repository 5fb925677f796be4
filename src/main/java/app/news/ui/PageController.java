package app.news.ui;

/**
 * The screen that BrowserChromeClient reports page progress to (MainActivity: its progress bar
 * and pull-to-refresh views).
 */
public interface PageController {
}
