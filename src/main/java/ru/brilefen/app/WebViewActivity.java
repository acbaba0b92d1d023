/*
 * Shows an HTML page in a WebView. The address passed under "TEXT_URL" goes to getHTMLDataBuffer,
 * and the markup it returns is loaded against BASE_URL. setProgress is switched on when a page
 * starts and off when it finishes. The address is kept in finalUrl so onSaveInstanceState can hand
 * it back to onCreate after the activity is recreated.
 */
package ru.brilefen.app;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

public class WebViewActivity extends BaseActivity {

	private WebView wv;
	@SuppressWarnings("FieldCanBeLocal")
	private String finalUrl = "";

	@Override
	@SuppressWarnings("ConstantConditions")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// узнаём, какие языки выбрал пользователь при предыдущем запуске
		initLocale();

		setContentView(R.layout.activity_webview);
		drawerLayout = findViewById(R.id.leftDrawerLayout);

		rightDrawerLayout = findViewById(R.id.right_drawer_layout);

		// Иконка возврата
		Toolbar toolbar = findViewById(R.id.action_bar);
		// hitting the back arrow button on the action bar...
		toolbar.setNavigationOnClickListener(v -> finish());

		init();

		wv = findViewById(R.id.reader_view);

		// KitKat and later draw the WebView on a hardware layer, while older versions fall back to
		// a software layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadWithOverviewMode(true);

		wv.setWebChromeClient(new WebChromeClient());
		wv.setWebViewClient(
				new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						setProgress(true);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						setProgress(false);
					}
				}
		);

		// A fresh start reads the address from the intent, and a recreated activity reads the copy
		// that onSaveInstanceState stored under the same key.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				finalUrl = "";
			} else {
				finalUrl = extras.getString("TEXT_URL");
			}
		} else {
			finalUrl = savedInstanceState.getString("TEXT_URL");
		}

		// A missing key in either bundle yields null, and the WebView is then left empty. An
		// intent with no extras yields the empty string, which is still passed to
		// getHTMLDataBuffer and loaded.
		if (finalUrl == null) {
			return;
		}

		wv.loadDataWithBaseURL(BASE_URL, getHTMLDataBuffer(finalUrl), "text/html", "UTF-8", null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("TEXT_URL", finalUrl);
		super.onSaveInstanceState(outState);
	}

}
