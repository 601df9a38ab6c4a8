/*
 * Lets page JavaScript in the main WebView pause and resume WebView timers, and read the SIM
 * country code in upper case.
 */
package branedor.pack.playyoutubeinbackground;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JsInterface {
private WebView webView;
private MainActivity context;
 public JsInterface(MainActivity _context,WebView _webView)
 {
	 webView=_webView;
	 context=_context;
 }
 @JavascriptInterface
 public void pauseTimers()
 {
	 // WebView timers are process-wide, so this pauses timers for every WebView, including the ad
	 // view.
	 webView.pauseTimers(); 
 }
 @JavascriptInterface
 public void resumeTimers()
 {
	 webView.resumeTimers(); 
 }
 @JavascriptInterface
 public String myLocalValue()
 {
	 	TelephonyManager tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso().toUpperCase();
 }
}
