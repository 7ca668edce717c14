/*
 * Shows a web page in a WebView, taking its address from the intent extra "url", with a spinner
 * and toolbar buttons for back, forward, stop, reload and close. onCreate binds the views and
 * settings first, then either restores the saved page history or loads the extra. The inner
 * WebClient shares the activity's spinner field: it shows the spinner when a page starts loading
 * and hides it when the page finishes. It also keeps every followed link inside the same WebView.
 * onClickShadow gives each toolbar button a darkened look while it is pressed.
 */
package br.com.beldavel.mobdelivery.notificacoespush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import br.com.beldavel.mobdelivery.R;

public class WebController extends Activity {

    /**
     * Assigned in initComponents; the navigation handlers and the inner WebClient both act on this
     * one view.
     */
    private WebView webView;
    /**
     * Made visible by WebClient.onPageStarted and hidden by onPageFinished.
     */
    private ProgressBar spinner;
    /**
     * Only set when the intent carries "url"; it stays null when the activity is recreated from
     * saved state.
     */
    private String url;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webcontroller_activity);
        // Has to run before the branch below, because both restoreState and loadUrl use the
        // webView field it assigns.
        initComponents();

        // On recreation the WebView gets back the history written by onSaveInstanceState, so the
        // intent's address is not loaded again.
        if(savedInstanceState != null){
            webView.restoreState(savedInstanceState);
        }else{
            if(getIntent().hasExtra("url")){
                url = getIntent().getStringExtra("url");
                webView.loadUrl(url);
            }else{
                // Without the extra nothing is loaded and the page stays blank; the only trace is
                // this log entry.
                Log.e(getClass().getName(), "Nenhum parametro encontrado na intent.");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the WebView's back/forward list into the bundle that onCreate later hands to
        // restoreState.
        webView.saveState(outState);
    }

    public void goBack(View view){
        // On the first page there is no history, so a tap does nothing.
        if(webView.canGoBack()){
            webView.goBack();
        }
    }

    public void goForward(View view){
        if(webView.canGoForward()){
            webView.goForward();
        }
    }

    public void stopLoading(View view){
        webView.stopLoading();
    }

    public void reload(View view){
        webView.reload();
    }

    public void fecharWebController(View view) {
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initComponents() {
        spinner = findViewById(R.id.spinnerWebController);

        webView = findViewById(R.id.webController);
        // Without this client, the spinner updates and the in-view handling of links would not
        // happen.
        webView.setWebViewClient(new WebClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        onClickShadow((ImageButton) findViewById(R.id.btnFecharWebController));
        onClickShadow((ImageButton) findViewById(R.id.goBackWebController));
        onClickShadow((ImageButton) findViewById(R.id.goForwardWebController));
        onClickShadow((ImageButton) findViewById(R.id.stopLoadingWebController));
        onClickShadow((ImageButton) findViewById(R.id.reloadWebController));
    }

    /**
     * Darkens the button with a semi-transparent dark filter (alpha 150 of 255) on ACTION_DOWN and
     * clears it on ACTION_UP. Returning false leaves the event unconsumed, so the button's normal
     * click still fires.
     */
    public static void onClickShadow(final ImageButton button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motion) {
                if (motion.getAction() == MotionEvent.ACTION_DOWN) {
                    button.setColorFilter(Color.argb(150, 17, 17, 17));
                } else if (motion.getAction() == MotionEvent.ACTION_UP) {
                    button.setColorFilter(null);
                }

                return false;
            }
        });
    }

    private class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            spinner.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the requested address in the same WebView and returns true to tell it the
            // navigation is handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            spinner.setVisibility(View.GONE);
        }
    }
}
