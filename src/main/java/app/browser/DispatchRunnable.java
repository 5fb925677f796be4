/*
 * Deferred call that packs a target and two arguments and picks the action by type when run. Type
 * 0 calls a named JavaScript function in an ActivityNewsWeb page. Type 1 submits a Runnable with a
 * listener to a TaskExecutor's executor. Any other type passes the target and both values, as
 * strings, to a static call. Each case casts the fields, so objects of the wrong type throw
 * ClassCastException when run, not when built.
 */
package app.browser;

import android.os.Build;

import java.util.Locale;

import com.garrorix.news.webkit.ActivityNewsWeb;

import app.executor.ExecutorTask;
import app.executor.TaskExecutor;
import app.executor.TaskRunner;

public final class DispatchRunnable
        implements Runnable {
    public final int type;
    public final Object target;
    public final Object first;
    public final Object second;

    public DispatchRunnable(Object target, Object first, Object second, int type) {
        this.type = type;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        int i = this.type;
        Object localObject1 = this.second;
        Object localObject2 = this.first;
        Object localObject3 = this.target;
        String str;
        ActivityNewsWeb.JsBridge localBridge;
        ActivityNewsWeb localActivityNewsWeb;
        switch (i) {
            default:
                com.kakao.adfit.ads.a_2.b((com.kakao.adfit.ads.a_2) localObject3, (String) localObject2, (String) localObject1);
                return;
            case 1:
                TaskExecutor localExecutor = (TaskExecutor) localObject3;

                Runnable localRunnable = (Runnable) localObject2;

                TaskRunner.Listener localListener = (TaskRunner.Listener) localObject1;

                ExecutorTask localExecutorTask = new ExecutorTask(localRunnable, localListener, 1);
                localExecutor.executor.execute(localExecutorTask);
                return;

            case 0:
                localBridge = (ActivityNewsWeb.JsBridge) localObject3;

                str = (String) localObject2;

                String paramString2 = (String) localObject1;

                localActivityNewsWeb = localBridge.activity;
                // Calls the page's JavaScript callback with the given argument
                if ((localActivityNewsWeb.webView != null) && (str != null)) {
                    String paramString1 = "javascript:" + str + "(" + toJsStringLiteral(paramString2) + ");";

                    // evaluateJavascript exists from API 19; older versions run the script as a
                    // javascript: URL.
                    if (Build.VERSION.SDK_INT >= 19) {
                        localActivityNewsWeb.webView.evaluateJavascript(paramString1, null);
                    } else {
                        localActivityNewsWeb.webView.loadUrl(paramString1);
                    }
                }
        }
    }

    private static String toJsStringLiteral(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '%'
                    || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
