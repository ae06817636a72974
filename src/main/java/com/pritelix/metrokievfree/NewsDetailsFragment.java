/*
 * Downloads one news page named by the "link" argument, trims its HTML down to the article, and
 * shows it in a WebView styled with the app's colours. onAttach injects apiService, which
 * onCreateView needs before it calls loadNews. The asynchronous callback then writes the toolbar
 * title and the WebView, both found in onCreateView. When no article text is found or the load
 * fails, the user sees a toast and the fragment pops itself off the back stack. onDestroyView
 * cancels the request.
 */
package com.pritelix.metrokievfree;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pritelix.metrokievfree.di.AppComponent;
import com.pritelix.metrokievfree.di.AppComponentHolder;
import com.pritelix.metrokievfree.di.ContextHelper;
import com.pritelix.metrokievfree.download.ApiService;
import com.pritelix.metrokievfree.utils.Analytics;
import com.pritelix.metrokievfree.utils.ToastHelper;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class NewsDetailsFragment extends Fragment {
    /**
     * Article elements left after trimming. This stays null if the response had no body, and the
     * later check treats that as a failed load.
     */
    private org.jsoup.select.Elements newsContent;
    private WebView webView;
    /**
     * Kept so onDestroyView can cancel it.
     */
    private retrofit2.Call<ResponseBody> newsCall;

    /**
     * Filled in by NewsDetailsFragmentInjector through the component built in onAttach.
     */
    ApiService apiService;

    private void loadNews(String link) {
        // The link is requested as a full URL, as built from the site address by NewsListFragment.
        newsCall = apiService.getFileByUrl(link);
        newsCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        org.jsoup.nodes.Element doc = org.jsoup.Jsoup.parse(response.body().string());
                        // keep only the article column and strip page widgets
                        newsContent = doc.select(".column_left");
                        newsContent.select("div.clear-block").remove();
                        newsContent.select("form.fivestar-widget").remove();
                        // The "submitted" line becomes the toolbar title and is then removed from
                        // the body, so it is not shown twice.
                        org.jsoup.select.Elements submitted = newsContent.select("span.submitted");
                        toolbar.setTitle(submitted.text());
                        submitted.remove();
                        // Each image source is prefixed with the site address string, turning
                        // relative paths into absolute ones. getString needs a context, so it is
                        // called only while the fragment is attached.
                        for (org.jsoup.nodes.Element img : newsContent.select("img")) {
                            if (isAdded()) {
                                img.attr("src", getString(R.string.official_site_url) + img.attr("src"));
                            }
                        }

                        // Removing every href leaves the article's links inert inside the WebView.
                        newsContent.select("[href]").removeAttr("href");
                    }

                    // hasText is false when no ".column_left" element was found or it held only
                    // markup, and that case is reported as an error.
                    if (newsContent != null && newsContent.hasText()) {
                        newsContent.select("div.node").removeAttr("style");

                        if (getContext() != null) {
                            // The mask drops the alpha byte so the colour fits a six-digit CSS
                            // hex: 0xFF757575 becomes "#757575".
                            String grayTextColor = String.format("#%06x", androidx.core.content.ContextCompat.getColor(getContext(), R.color.grayTextColor) & 0x00FFFFFF);
                            String backgroundColor = String.format("#%06x", androidx.core.content.ContextCompat.getColor(getContext(), R.color.backgroundColor) & 0x00FFFFFF);
                            String secondaryColor = String.format("#%06x", androidx.core.content.ContextCompat.getColor(getContext(), R.color.secondaryTextColor) & 0x00FFFFFF);
                            // "%%" yields a literal percent in the CSS width rule. p and div text
                            // get the gray colour, h2 gets the secondary colour, and the body gets
                            // the background colour.
                            newsContent.prepend(String.format("<style>.node img{height: auto; width: 100%%;} p{color: %s;} body{background: %s;} h2{color: %s} div {color: %s}</style>",
                                    grayTextColor, backgroundColor, secondaryColor, grayTextColor));
                        }

                        String html = newsContent.html();
                        byte[] data = html.getBytes();
                        // The HTML is Base64 encoded to match the "base64" encoding passed to
                        // loadData below.
                        html = Base64.encodeToString(data, Base64.NO_PADDING);

                        webView.loadData(html, "text/html", "base64");
                    } else {
                        // No article text was found, so show the error and leave the screen.
                        ToastHelper.getInstance(getActivity()).show(2, Toast.LENGTH_SHORT, getString(R.string.error_loading_news));
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } catch (IOException e) {
                    // The activity checks skip the toast and pop when the callback arrives after
                    // the screen has gone; the exception is still logged and recorded.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ToastHelper.getInstance(getActivity()).show(2, Toast.LENGTH_SHORT, getString(R.string.error_loading_news));
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ToastHelper.getInstance(getActivity()).show(2, Toast.LENGTH_SHORT, getString(R.string.error_loading_news));
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    private Toolbar toolbar;

    @Override
    public void onResume() {
        super.onResume();
        Analytics.INSTANCE.trackScreen(getActivity(), "NewsDetails");
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Builds a component on each attach and injects apiService into this fragment. getActivity
        // is already non-null here because super.onAttach has run.
        AppComponent.Builder builder = AppComponentHolder.builder();
        builder.application(getActivity().getApplication());
        builder.contextHelper(new ContextHelper(context));
        builder.build().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_details, container, false);

        // The callback in loadNews sets this toolbar's title, so it must be found before loadNews
        // runs.
        toolbar = view.findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_round_arrow_back_24px);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        final ProgressBar progressBar = view.findViewById(R.id.progressBar);

        // The "link" argument is required. NewsListFragment.openDetails sets it.
        String link = getArguments().getString("link");

        webView = view.findViewById(R.id.webView);

        // The progress bar follows page rendering and hides once progress reaches 100.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // Gives the WebView the same background colour the injected CSS uses for the body.
        webView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.backgroundColor));

        // Runs last, after the toolbar and WebView that the callback writes to have been found.
        loadNews(link);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a request that is still running. newsCall is set here because onCreateView calls
        // loadNews.
        newsCall.cancel();
    }
}
