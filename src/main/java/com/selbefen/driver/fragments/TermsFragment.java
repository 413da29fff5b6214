package com.selbefen.driver.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selbefen.burritoclient.SuccessCallback;
import com.selbefen.driver.R;
import com.selbefen.driver.requests.Terms;
import com.selbefen.driver.serializables.TermsData;

/**
 * Shows the terms text from the server in a WebView.
 */
public class TermsFragment extends Fragment {

    private static final String TAG = "TermsFragment";

    private WebView frg_terms_webview;

    public static TermsFragment newInstance() {
        return new TermsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_terms, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        frg_terms_webview = (WebView) view.findViewById(R.id.frg_terms_webview);
        // Each new view loads the terms, also one made again when the fragment comes back.
        loadTerms();
    }

    private void loadTerms() {
        new Terms().load(new SuccessCallback<TermsData>() {
            @Override
            public void onMethodOk(TermsData termsData) {
                // If the fragment is detached meanwhile, the text is dropped.
                if (termsData != null && getActivity() != null && frg_terms_webview != null) {
                    // Taken as UTF-8 text, not as a URL, so non-ASCII text and "%" or "#" render as written.
                    frg_terms_webview.loadDataWithBaseURL(null, termsData.getText(), "text/html", "UTF-8", null);
                }
            }
        });
    }

}
