/*
 * Shows one fixed web page in a WebView with JavaScript enabled, and shows a progress bar while
 * each page loads. The attached WebViewClient makes links open inside the same WebView, so a page
 * history builds up there, and the key listener uses that history.
 */
package app.alsaria.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.alsaria.R;

public class CricketFragment extends Fragment {

    private WebView webView;
    private ProgressBar web_view_progress;
    private View view;

    public CricketFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_cricket, container, false);

        webView = view.findViewById(R.id.webView);
        web_view_progress = view.findViewById(R.id.web_view_progress);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, clicked links load in this WebView instead of being
        // handed to another app, so canGoBack below has pages to return to.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The bar turns visible at the start of every page load, including link clicks and
                // back steps, not only the first load.
                web_view_progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the bar again. A page that never finishes leaves the bar showing.
                web_view_progress.setVisibility(View.GONE);

            }
        });
        webView.loadUrl("https://www.newsportal.example/series/");
        // Back key navigates inside the web view history before leaving it
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of a press is handled. The matching ACTION_UP returns
                // false, so one press moves back by one page and not two.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                // Returning true consumes the back key, so the host activity does
                                // not also act on it.
                                return true;
                            }
                            break;
                    }
                }

                // Reached for other keys, for key-up events and when there is no earlier page. The
                // host then handles the back key as usual, for example by leaving this screen.
                return false;
            }
        });
        return view;
    }
}
