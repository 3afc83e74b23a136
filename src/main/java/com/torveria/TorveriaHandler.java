/*
 * Does UI work requested by TorveriaActivity on the thread the handler is bound to. The
 * no-argument Handler constructor binds to the looper of the thread that creates the handler,
 * which is the thread running onCreate. Static message classes carry the arguments in msg.obj, and
 * handleMessage dispatches on msg.what. Web page requests share one lazily built LinearLayout and
 * WebView placed over the activity. Ad requests are turned back into showAdInfo or hideAdInfo
 * calls on the registered listener.
 */
package com.torveria;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TorveriaHandler extends Handler {
	/**
	 * Values for msg.what; TorveriaActivity pairs each one with the matching message class in
	 * msg.obj.
	 */
	public static final int HANDLER_SHOW_WEB_URL = 3 ;
	public static final int HANDLER_BUY_91 = 4 ;
	public static final int HANDLER_CHECK_PAY_91 = 5 ;
	public static final int HANDLER_AD_OPT = 6 ;
    /**
     * One layout and one web view per activity. createWebView builds them only on first use.
     */
    private LinearLayout webViewLayout = null;
    
    /**
     * Weak, so this handler does not keep the activity alive; createWebView reads it when it
     * builds the view.
     */
    private WeakReference<TorveriaActivity> mActivity ;
	private WebView m_webView;
	
	public static class BuyInfo91Message {
		public BuyInfo91Message(String serial, String productId, String productName, String description, int price, int amount) {
			this.serial = serial ;
			this.productId = productId ;
			this.productName = productName ;
			this.description = description ;
			this.price = price ;
			this.amount = amount ; 
		}
		public String serial ;
		public String productId ;
		public String productName ;
		public String description ;
		public int price ;
		public int amount ;
	}
	
	public static class CheckPay91Message {
		public CheckPay91Message(String serial) {
			this.serial = serial ; 
		}
		public String serial ;
	}
	
	/**
	 * type selects the action in showOpenWebUrl: 2 hides the view, 1 shows it and loads url, and
	 * any other value (openWebUrl sends 0) also applies the position and size.
	 */
	public static class OpenWebUrlMessage {
		public String url ;
		public int width ;
		public int height ;
		public int px ;
		public int py ;
		public int type ;
		public int subType;
		public OpenWebUrlMessage(String url, int w, int h, int x, int y, int type, int subType) {
			this.url = url ;
			this.width = w ;
			this.height = h ;
			this.px = x ;
			this.py = y ;
			this.type = type ;
			this.subType = subType;
		}
	}

	public static class AdOptMessage {
		public AdOptMessage(int platform, int type, int optType) {
			this.platform = platform ;
			this.type = type ;
			this.optType = optType ;
		}
		public int platform ;
		public int type ;
		public int optType ;
	}

	public TorveriaHandler( TorveriaActivity activity ) {
        mActivity = new WeakReference <TorveriaActivity>(activity) ;
	}

	@Override
	public void handleMessage(Message msg) {
		// HANDLER_SHOW_WEB_URL goes to showOpenWebUrl and HANDLER_AD_OPT to torveriaAdOpt.
		switch( msg.what ) {
			case HANDLER_SHOW_WEB_URL: {
				showOpenWebUrl(msg) ;
				break ;
			}
			case HANDLER_AD_OPT: {
				torveriaAdOpt(msg) ;
				break ;
			}
		}
	}
	
	public void torveriaAdOpt( Message msg ) {
		AdOptMessage mm = (AdOptMessage)msg.obj ;
		// 0 shows the ad and any other value hides it, matching the 0 and 1 sent by
		// TorveriaJniHelper.
		if( mm.optType == 0 ) {
			TorveriaJniHelper.sTorveriaHelperListener.showAdInfo(mm.platform, mm.type);
		}else{
			TorveriaJniHelper.sTorveriaHelperListener.hideAdInfo(mm.platform, mm.type);
		}
	}
	
	/**
	 * Builds the layout and web view only while webViewLayout is null, so later calls reuse the
	 * same pair; the layout is added to the activity's content at full width and height.
	 */
	public void createWebView() {
		if( webViewLayout == null ) {
			Cocos2dxActivity theActivity = mActivity.get() ;
			webViewLayout = new LinearLayout(theActivity);
	        theActivity.addContentView(webViewLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  
	                ViewGroup.LayoutParams.FILL_PARENT));   
	        
	        m_webView = new WebView(webViewLayout.getContext()) ;   
	        webViewLayout.addView(m_webView);
	        m_webView.setBackgroundColor(Color.TRANSPARENT);
	        
	        m_webView.setWebViewClient(new HelloWebViewClient());
	        // JavaScript stays enabled for every page loaded into this view.
	        m_webView.getSettings().setJavaScriptEnabled(true);
		}
	}
	
	public void showOpenWebUrl( Message msg ) {
		// Called first so that m_webView exists in all three cases below.
		this.createWebView() ;
		OpenWebUrlMessage urlMessage = (OpenWebUrlMessage)msg.obj;
		if( urlMessage.type == 2 ) {
			if (m_webView != null) {
				m_webView.setVisibility(View.INVISIBLE);
			}
			return;
		}
		if( urlMessage.type == 1 ) {
			if (m_webView != null) {
				m_webView.setVisibility(View.VISIBLE);
				m_webView.loadUrl(urlMessage.url);
			}
			return ;
		}
		// For any other type, the margins place the view and width/height size it. For example, px
		// 10, py 20, width 300 and height 200 give a 300x200 view whose top-left corner sits 10 px
		// right and 20 px down in the layout.
		int x = urlMessage.px;
		int y = urlMessage.py;
		int width = urlMessage.width;
		int height = urlMessage.height;
		
		m_webView.setVisibility(View.VISIBLE);
		
		// The cast holds because addView in createWebView gave the view LinearLayout.LayoutParams.
		LinearLayout.LayoutParams linearParams =   
                (LinearLayout.LayoutParams) m_webView.getLayoutParams(); //取控件m_webView当前的布局参数   
		linearParams.leftMargin = x;
		linearParams.topMargin = y;
		linearParams.width = width;
		linearParams.height = height;
		m_webView.setLayoutParams(linearParams);    
		m_webView.loadUrl(urlMessage.url);
	}
	
	private static class HelloWebViewClient extends WebViewClient {
	    /**
	     * Returning true stops the WebView from following the link on its own; the method either
	     * hands the link to the listener's openExtWebUrl or loads it into this same view itself.
	     */
	    @Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url)   
	    {   
	    	// Links flagged with openInSafari=true go to the external browser
	    	if (url.contains("openInSafari=true")) {
	    		TorveriaJniHelper.sTorveriaHelperListener.openExtWebUrl(url);
	    	} else {
	    		view.loadUrl(url);  
	    	}
	        return true;  
	     }  
	}
}
