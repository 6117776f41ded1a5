/*
 * Loads one page bundled in the app's assets into the WebView of the shared content layout, which
 * is inflated unattached and loaded again each time the view is created.
 */
package com.renrenor.quwen_super;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class CommonSenseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        WebView webView = view.findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/changshi.html");
        return view;
    }
}
