/*
 * Wraps the config's "system" section; a missing section still yields an empty WebViewSupport
 * rather than null.
 */
package device;

import org.json.JSONObject;

public class SystemInfo {
   private final WebViewSupport webView;

   public SystemInfo(JSONObject json) {
      webView = new WebViewSupport(json != null ? json.optJSONObject("webview") : null);
   }

   public WebViewSupport getWebViewSupport() {
      return webView;
   }
}
