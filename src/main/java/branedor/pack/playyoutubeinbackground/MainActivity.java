/*
 * Shows two WebViews: an ad page and the main web app, with a JavaScript bridge on the main view.
 * With no active network, the ad view gets empty HTML and the main view gets a bundled offline
 * page. Links on the start page's HTTPS host stay in the WebView, and other links open in an
 * external viewer. Leaving the activity pauses WebView timers and posts a notification unless
 * closeApp is set, and returning cancels that notification. A call-state listener tells the page's
 * player to pause when a call rings or starts.
 */
package branedor.pack.playyoutubeinbackground;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivity extends myTrackedActivity {
	/**
	 * Start page, whose host also decides which links stay inside the WebView.
	 */
	private String curUrl="https://media-host.example/youtubeapp/";
	/**
	 * Set before the process is killed, so onPause does not post the notification.
	 */
	public boolean closeApp=false;
    private WebView webView;
    JsInterface jsInterface;
    public Activity curActivity=this;
    private  WebView AdWebview;
    private String adsUrl="http://media-host.example/Math/ads.html";
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the screen on while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptCookie(true);
        AdWebview=findViewById(R.id.AdWebview);
        AdWebview.getSettings().setJavaScriptEnabled(true);
        AdWebview.setBackgroundColor(Color.TRANSPARENT);
        if(!isNetworkAvailable())
        {
        	 // With no network, empty HTML leaves the ad view blank instead of showing an error
        	 // page.
        	 AdWebview.loadData("", "text/html", "utf-8");
        }
        else
        {
        	 AdWebview.loadUrl(adsUrl);
        }
        webView = findViewById(R.id.webview);
        jsInterface=new JsInterface(this,webView);
        // Page script reaches jsInterface as the global JSInterface object.
        webView.addJavascriptInterface(jsInterface, "JSInterface");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {});
        webView.setWebViewClient(new WebViewClient() {
    	    @Override
    	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	    	// The network is checked again on each navigation, not only at start-up, and the
    	    	// ad view is reloaded each time.
    	    	if(!isNetworkAvailable())
    	        {
    	        	 AdWebview.loadData("", "text/html", "utf-8");
    	             view.loadUrl("file:///android_asset/NoConnection.html");
    	        }
    	        else
    	        {
    	        	AdWebview.loadUrl(adsUrl);
    	        	Uri uri=Uri.parse(url);
    	        	// For example, an https link on curUrl's host loads here, while an http link
    	        	// to that same host, or a link to any other host, goes to ACTION_VIEW.
    	        	if("https".equals(uri.getScheme()) && Uri.parse(curUrl).getHost().equals(uri.getHost()))
    	        		view.loadUrl(url);
    	        	else
    	        		startActivity(new Intent(Intent.ACTION_VIEW, uri));
    	        }	
    	    	// Returning true tells the WebView that this method handled the navigation in
    	    	// every branch.
    	    	return true;
    	    }
    	    
    	    @Override
    	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    	    {
    	    	// Any load error replaces the page with the bundled offline page.
    	    	view.loadUrl("file:///android_asset/NoConnection.html");
    	    }
    	});
        if(!isNetworkAvailable())
        {  
        	webView.loadUrl("file:///android_asset/NoConnection.html");
        }
        else
        {
        	webView.loadUrl(curUrl);
        }	
        getCallStatus();
    }
   @Override
        public void onConfigurationChanged(Configuration newConfig)
        {
            super.onConfigurationChanged(newConfig);
            // Resumes the process-wide WebView timers that onPause may have paused.
            webView.resumeTimers();
        }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Tests only that some active network exists, not that it is connected.
        return activeNetworkInfo != null;
  }
    private void getCallStatus()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateListener phoneStateListener = new PhoneStateListener()
        {
        public void onCallStateChanged(int state, String incomingNumber) 
        {
                switch(state)
                {
                    // Idle does nothing, so playback is not resumed after a call ends.
                    case TelephonyManager.CALL_STATE_IDLE:
                    break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:    
                    case TelephonyManager.CALL_STATE_RINGING:  
                    // Timers may still be paused from onPause while the app is in the background,
                    // so they are resumed to let the injected script run.
                    webView.resumeTimers();
              		// Relies on a global player object defined by the loaded page.
              		webView.loadUrl( "javascript:player.pauseVideo();");
                    break;
                }
            }
        };
        telephonyManager.listen(phoneStateListener ,PhoneStateListener.LISTEN_CALL_STATE);  
        }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The menu item is matched by its title text, not by its ID.
        if(item.getTitle().toString().equals("Close"))
        {
        	closeApp=true;
        	// Ends the process outright instead of finishing the activity.
        	android.os.Process.killProcess(android.os.Process.myPid());
        }
        return true;
    }

    public void showIconOnTaskBar(){
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = "Youtube on background";
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        Context context = getApplicationContext();
        CharSequence contentTitle = "Youtube on background";
        // The notification text is the current page title.
        CharSequence contentText = webView.getTitle();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity again.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        // The ID 1 here must match the one CancelNotification cancels.
        mNotificationManager.notify(1, notification); 
  }
    public void CancelNotification()
    {
        final int NOTIFICATION_ID = 1;
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        webView.pauseTimers();
        // Skipped when closeApp is set, so closing the app leaves no notification behind.
        if(!closeApp)
        {
        	showIconOnTaskBar();
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Clears the notification posted by onPause.
        CancelNotification();
    }
    @SuppressLint("NewApi")
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK )
        {
            // Back with no history left sets closeApp and kills the process; otherwise the WebView
            // goes back one page.
            if(!webView.canGoBack())
            {
            	closeApp=true;
            }
            if(closeApp)
            {
            	 android.os.Process.killProcess(android.os.Process.myPid());
            }
            webView.goBack();
        }
        // Returns false for every key, including Back.
        return false;
    }
}
