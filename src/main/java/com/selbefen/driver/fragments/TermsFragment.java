package com.selbefen.driver.fragments;

import android.app.Activity;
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The request starts on attach, before the view exists.
        loadTerms();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_terms, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        frg_terms_webview = (WebView) view.findViewById(R.id.frg_terms_webview);
    }

    private void loadTerms() {
        new Terms().load(new SuccessCallback<TermsData>() {
            @Override
            public void onMethodOk(TermsData termsData) {
                // If the fragment is detached or the WebView is not created yet, the text is
                // dropped.
                if (termsData != null && getActivity() != null && frg_terms_webview != null) {
                    // The MIME type declares UTF-8, so non-ASCII text renders correctly.
                    frg_terms_webview.loadData(termsData.getText(), "text/html; charset=UTF-8", null);
                }
            }
        });
    }

}
