package knitting.chart.maker;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help page that ships in the assets.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		WebView webView = (WebView) findViewById(R.id.helpWebViewId);
		webView.loadUrl(getString(R.string.help_url));
	}
}
