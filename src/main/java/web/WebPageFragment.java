/*
 * Keeps the page address in the fragment's arguments, set by newInstance, so it survives the
 * fragment being recreated. When the view is created, it loads that address into a WebView that
 * fills its parent.
 */
package web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows one web page (terms, policies, about) inside the main screen.
 */
public class WebPageFragment extends Fragment {
    private static final String ARG_URL = "url";

    /**
     * Use this factory rather than the constructor so that the URL lands in the arguments bundle.
     */
    public static WebPageFragment newInstance(String url) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when no arguments were set or the key is absent; onCreateView then shows a
     * blank WebView.
     */
    public String getUrl() {
        return getArguments() != null ? getArguments().getString(ARG_URL) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Links stay inside the page view.
        webView.setWebViewClient(new WebViewClient());
        if (getUrl() != null) {
            webView.loadUrl(getUrl());
        }
        return webView;
    }
}
