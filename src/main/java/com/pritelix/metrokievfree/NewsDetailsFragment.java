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

import m.j0;

import p.t;

/**
 * Shows one news article, read from the "link" argument, as trimmed HTML in a WebView, with the
 * toolbar title taken from the article itself.
 */
public class NewsDetailsFragment extends Fragment {
    private o.a.g.c newsContent;
    private WebView webView;
    private p.d<j0> newsCall;

    ApiService apiService;

    /**
     * Downloads the page at link, keeps the article column, restyles it and loads it into the
     * WebView. Any load failure shows the error toast instead.
     */
    private void loadNews(String link) {
        newsCall = apiService.getFileByUrl(link);
        newsCall.L0(new p.f<j0>() {
            @Override
            public void a(p.d<j0> call, t<j0> response) {
                try {
                    // With no body, newsContent keeps its earlier value (null on the first load),
                    // so the error branch below runs.
                    if (response.a() != null) {
                        org.jsoup.nodes.Element doc = o.a.a.a(response.a().p());
                        // keep only the article column and strip page widgets
                        newsContent = doc.K0(".column_left");
                        newsContent.s("div.clear-block").n();
                        newsContent.s("form.fivestar-widget").n();
                        // The submitted span becomes the toolbar title and is then removed, so it
                        // is not shown a second time in the page.
                        o.a.g.c h2 = newsContent.s("span.submitted");
                        toolbar.setTitle(h2.t());
                        h2.n();
                        for (org.jsoup.nodes.Element img : newsContent.s("img")) {
                            if (Y()) {
                                // The page is loaded from data with no base URL, so image paths
                                // are prefixed with the site URL to resolve.
                                img.f0("src", R(R.string.official_site_url) + img.e("src"));
                            }
                        }

                        // Every href is dropped, so nothing in the article can be followed as a
                        // link.
                        newsContent.s("[href]").r("href");
                    }

                    if (newsContent != null && newsContent.h()) {
                        // This runs before the style block is prepended, so the '#' in its hex
                        // colors stays as written.
                        newsContent.k(newsContent.j().replace("#", "%23"));

                        newsContent.s("div.node").r("style");

                        if (w() != null) {
                            // Masking keeps only the low 24 bits, dropping alpha. For example,
                            // 0xFF8A8A8A formats as "#8a8a8a".
                            String grayTextColor = String.format("#%06x", h.h.d.a.c(w(), R.color.grayTextColor) & 0x00FFFFFF);
                            String backgroundColor = String.format("#%06x", h.h.d.a.c(w(), R.color.backgroundColor) & 0x00FFFFFF);
                            String secondaryColor = String.format("#%06x", h.h.d.a.c(w(), R.color.secondaryTextColor) & 0x00FFFFFF);
                            // In the format string "%%" yields a literal '%', giving "width:
                            // 100%".
                            newsContent.m(String.format("<style>.node img{height: auto; width: 100%%;} p{color: %s;} body{background: %s;} h2{color: %s} div {color: %s}</style>",
                                    grayTextColor, backgroundColor, secondaryColor, grayTextColor));
                        }

                        String html = newsContent.j();
                        // The HTML is sent base64 encoded, so its characters reach loadData
                        // without escaping. Android's default charset is UTF-8.
                        byte[] data = html.getBytes();
                        html = Base64.encodeToString(data, Base64.NO_PADDING);

                        webView.loadData(html, "text/html", "base64");
                    } else {
                        ToastHelper.getInstance(o()).show(2, 0, R(R.string.error_loading_news));
                        o().A().E0();
                    }
                } catch (IOException e) {
                    // The response can arrive after the screen has started closing, and the error
                    // UI is then skipped.
                    if (o() != null && !o().isFinishing()) {
                        ToastHelper.getInstance(o()).show(2, 0, R(R.string.error_loading_news));
                        o().A().E0();
                    }
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void b(p.d<j0> call, Throwable t1) {
                if (o() != null && !o().isFinishing()) {
                    ToastHelper.getInstance(o()).show(2, 0, R(R.string.error_loading_news));
                    o().A().E0();
                }
            }
        });
    }

    private Toolbar toolbar;

    @Override
    public void J0() {
        super.J0();
        Analytics.trackScreen(o(), "NewsDetails");
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        AppComponent.Builder builder = AppComponentHolder.getComponent();
        builder.application(o().getApplication());
        builder.contextHelper(new ContextHelper(context));
        builder.build().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_details, container, false);

        toolbar = view.findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_round_arrow_back_24px);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                o().A().E0();
            }
        });

        final ProgressBar progressBar = view.findViewById(R.id.progressBar);

        // Expects the "link" string that NewsListFragment.openDetails puts in the bundle.
        String link = u().getString("link");

        webView = view.findViewById(R.id.webView);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Once loading reaches 100 the bar is hidden and never shown again for this view.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // Matches the page background so the empty WebView does not flash a different color before
        // content arrives.
        webView.setBackgroundColor(h.h.d.a.c(n1(), R.color.backgroundColor));

        loadNews(link);

        return view;
    }

    @Override
    public void w0() {
        super.w0();
        newsCall.cancel();
    }
}
