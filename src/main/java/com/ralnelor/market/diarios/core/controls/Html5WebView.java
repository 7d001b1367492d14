/*
 * Wraps a WebView in an inflated frame that also holds a progress bar and a container for
 * full-screen custom views such as HTML5 video. init inflates that frame, installs the chrome
 * client, page client, settings and download handler, and adds the WebView to the frame's content
 * area, so callers add getLayout() to their hierarchy. The chrome client swaps between the WebView
 * and the custom-view container and drives the progress bar. The page client reports load success
 * or error to a BrowserListener, and onScrollChanged reports scroll position to a ScrollListener
 * and switches touch handling. The context must be an Activity, because the window flags and the
 * download error check cast it.
 */
package com.ralnelor.market.diarios.core.controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.DownloadHelper;
import com.ralnelor.market.diarios.core.utils.MessageBox;
import com.ralnelor.market.diarios.core.widget.ProgressBar;

public class Html5WebView extends WebView {	
	private MyWebChromeClient mWebChromeClient;
	/**
	 * Non-null exactly while a full-screen view from the page is showing; back navigation and
	 * inCustomView depend on it.
	 */
	private View mCustomView;	
	private FrameLayout mBrowserFrameLayout;
	private FrameLayout mCustomViewContainer;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;	
	private Context mContext;
	private ViewGroup mContentView;
	private ProgressBar pd = null;
	/**
	 * While false, onTouchEvent turns away every touch; onScrollChanged switches it.
	 */
	private boolean listenTouchEvent = true;
	private ScrollListener listener;
	private BrowserListener browserListener;
	/**
	 * Set by an error callback and used up by the next onPageFinished, so that load is not
	 * reported as a success.
	 */
	private boolean onReceiveError = false;

	public Html5WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Html5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Html5WebView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
				
		// Inflate the browser layout and get the references
		mBrowserFrameLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.browser_custom_view, null);

		mContentView = (ViewGroup) mBrowserFrameLayout.findViewById(R.id.main_content);		
		mCustomViewContainer = (FrameLayout)mBrowserFrameLayout.findViewById(R.id.main_container);

		pd = (ProgressBar)mContentView.findViewById(R.id.web_view_progress_bar);
		
		// Configure the webview
		mWebChromeClient = new MyWebChromeClient();
		setWebChromeClient(mWebChromeClient);
		setWebViewClient(new MyWebViewClient());
		setWebViewAttributes();
		setDownloadListener(new DownloadListener() {			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {		
				MessageBox.shortTimeShow(getContext(),getContext().getString(R.string.notif_star_download));

				DownloadHelper download = new DownloadHelper();
				
				try {
					// If starting the download throws, an error toast is shown unless the activity
					// is finishing.
					download.execute(getContext(),url);
				} catch (Exception ex) {
					if (getContext() != null && !((Activity)getContext()).isFinishing())
						MessageBox.shortTimeShow(getContext(),getContext().getString(R.string.download_error));
				}
			}
		});
		
		// This makes the WebView a child of the inflated frame rather than of the layout that
		// created it.
		mContentView.addView(this);
	}	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewAttributes() {
		WebSettings settings = getSettings();        	
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSaveFormData(true);
		settings.setDomStorageEnabled(true);
		
		// Zoom and text size are stored as strings, and Integer.valueOf throws if either is not
		// numeric. The defaults are JavaScript on, zoom 1 (MEDIUM) and text size 2.
		boolean enableJavascript = SPHelper.getSharedPreferencies().getBoolean("pref_enable_javascript", true);
		int zoomDensity = Integer.valueOf(SPHelper.getSharedPreferencies().getString("pref_default_zoom", "1"));
		int textSize =  Integer.valueOf(SPHelper.getSharedPreferencies().getString("pref_text_size", "2"));
		
		settings.setJavaScriptEnabled(enableJavascript);
		settings.setDefaultZoom(getZoomDensity(zoomDensity));
		CompatUtils.setWebViewTextSize(settings, textSize);  
		
		boolean keepScreenOn = SPHelper.getSharedPreferencies().getBoolean("pref_keep_screen_on", true);
		
		// The flag is set on the hosting window, so it affects the whole Activity and not only
		// this view.
		if (keepScreenOn)
			((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
	}

	public boolean inCustomView() {
		return (mCustomView != null);
	}
	
	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			
			// Back steps through page history only when no custom view is showing and there is a
			// page to return to; otherwise the key goes to the default handling.
			if ((mCustomView == null) && canGoBack()){	
				goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public FrameLayout getLayout(){
		return mBrowserFrameLayout;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the page does not respond to touch until
		// the flag is set again.
		if (!listenTouchEvent)
			return false;
		
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	    // Scroll positions 1 to 10 change nothing, so the flag does not flip back and forth near
	    // the top. Reaching 0 turns touch off and passing 10 turns it on, and both happen only
	    // when a listener is set.
	    if (this.getScrollY() == 0) {
	    	if (listener!=null){
	    		listener.onScrolledToTop();
	    		this.listenTouchEvent = false;
	    	}
	    } else if (this.getScrollY() > 10) {
	    	if (listener!=null){
	    		listener.onScrolling();
	    		this.listenTouchEvent = true;
	    	}
	    } 
	    
	    super.onScrollChanged(l, t, oldl, oldt);
	}
	
	private WebSettings.ZoomDensity getZoomDensity(int zoomDensity) {		
		WebSettings.ZoomDensity finalDensity;
		
		// Any unknown preference value falls back to MEDIUM, the same result as the default of 1.
		switch (zoomDensity) {
			case 0:
				finalDensity = WebSettings.ZoomDensity.FAR; 
				break;
			case 1:
				finalDensity = WebSettings.ZoomDensity.MEDIUM; 
				break;
			case 2:
				finalDensity = WebSettings.ZoomDensity.CLOSE; 
				break;
			default:
				finalDensity = WebSettings.ZoomDensity.MEDIUM; 
				break;
		}
		return finalDensity;
	}
	
	private class MyWebChromeClient extends WebChromeClient {
		private Bitmap mDefaultVideoPoster;
		private View mVideoProgressView;

		@Override
		public void onReceivedTitle(WebView view, String title) {
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// hide main browser view
			Html5WebView.this.setVisibility(View.GONE);

			// if a view already exists then immediately terminate the new one
			if (mCustomView != null) {
				// The new view is ended at once, and the WebView stays hidden behind the custom
				// view already showing.
				callback.onCustomViewHidden();
				return;
			}
			
			// Add the custom view to its container.
			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
			
			// Finally show the custom view container.
			mCustomViewContainer.setVisibility(View.VISIBLE);
			
		}

		@Override
		public void onHideCustomView() {
			// Returns at once when nothing is showing, so hideCustomView can be called without
			// first checking inCustomView.
			if (mCustomView == null)
				return;

			// Hide the custom view.
			mCustomView.setVisibility(View.GONE);

			// Remove the custom view from its container.
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			// WebView is told the full-screen view is gone only after the local state has been
			// cleared.
			mCustomViewCallback.onCustomViewHidden();

			// Show the content view.
			Html5WebView.this.setVisibility(View.VISIBLE);
			
		}
		
		@Override
		public Bitmap getDefaultVideoPoster() {
			// Decoded on first request and reused after that.
			if (mDefaultVideoPoster == null) {
				mDefaultVideoPoster = BitmapFactory.decodeResource(getResources(), R.drawable.default_video_poster);
			}
			return mDefaultVideoPoster;
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Inflated once and reused for later requests.
			if (mVideoProgressView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
			}
			return mVideoProgressView;
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {			
			// Progress 40 shows a hidden bar and sets it to 40; progress 100 sets 100 and then
			// hides the bar.
			if (newProgress<100 && pd.getVisibility() == View.GONE) {
				pd.setVisibility(View.VISIBLE);
			}

			pd.setProgress(newProgress);
			
			if (newProgress == 100) {	 
				pd.setVisibility(View.GONE);
			}
		}
	}
		 
	private class MyWebViewClient extends WebViewClient {		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load every link itself instead of handing it to
			// another app.
			return false;
		}	
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		
			// An error earlier in the same load suppresses the success report, and the flag is
			// then reset so the next load can report success again.
			if (browserListener!=null && !onReceiveError)
				browserListener.onPageFinishedSuccess();
			
			if(onReceiveError){
				onReceiveError = false;
			}
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			// The error flag is set only when a listener exists, so without a listener
			// onPageFinished has nothing to suppress.
			if (browserListener!=null){
				browserListener.onReceivedError();
				onReceiveError = true;
			}			
		}
	}
	
	public interface ScrollListener {
		public void onScrolledToTop();
		public void onScrolling();
	}
	
	public interface BrowserListener {
		public void onPageFinishedSuccess();
		public void onReceivedError();
	}
		
	/**
	 * Reapplies the stored preferences and the keep-screen-on window flag to the current settings.
	 */
	public void updateAttributes() {
		setWebViewAttributes();
	}
	
	public void setScrollListener(ScrollListener listener){
		this.listener = listener; 
	}
	
	public boolean isListenTouchEvent() {
		return listenTouchEvent;
	}

	public void setListenTouchEvent(boolean listenTouchEvent) {
		this.listenTouchEvent = listenTouchEvent;
	}
	
	public void setBrowserListener(BrowserListener browserListener){
		this.browserListener = browserListener; 
	}
}
