package com.pritelix.metrokievfree;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pritelix.metrokievfree.di.AppComponent;
import com.pritelix.metrokievfree.di.AppComponentHolder;
import com.pritelix.metrokievfree.di.ContextHelper;
import com.pritelix.metrokievfree.download.ApiService;
import com.pritelix.metrokievfree.model.StationNames;
import com.pritelix.metrokievfree.utils.Analytics;

import org.jsoup.nodes.Element;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import m.j0;

import p.t;

/**
 * News from the last 15 days, parsed from the site's HTML. The load starts once and the result is
 * kept in news, so a rebuilt view reuses it.
 */
public class NewsListFragment extends Fragment {
    private TextView placeHolderText;
    private RecyclerView newsList;
    private List<StationNames> news;
    private Boolean hideAds;
    private p.d<j0> newsCall;
    private ProgressDialog progressDialog;
    /**
     * Set when the load fails while paused. J0 then closes the list instead of it closing in the
     * background.
     */
    private boolean finishOnResume = false;
    private boolean paused = false;

    ApiService apiService;

    private void loadNews() {
        String url = R(R.string.official_site_url);
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat formatter =
                new SimpleDateFormat(dateFormat, Locale.US);
        // request the news of the last 15 days
        Calendar calendar = Calendar.getInstance();
        // max is formatted before the subtraction and min after, so both come from one Calendar.
        // Locale.US keeps the digits ASCII whatever the device locale.
        String maxDate = formatter.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, -15);
        String minDate = formatter.format(calendar.getTime());
        // Gives "/node/94?created[min]=<15 days back>&created[max]=<today>", both in yyyy-MM-dd.
        String params = String.format("/node/94?created[min]=%1$s&created[max]=%2$s", minDate, maxDate);
        newsCall = apiService.getFileByUrl(url + params);
        newsCall.L0(new p.f<j0>() {
            @Override
            public void a(p.d<j0> call, t<j0> response) {
                // news is replaced on every response, so a body with no rows leaves an empty list
                // and the placeholder.
                news = new ArrayList<>();

                try {
                    if (response.a() != null) {
                        Element doc = o.a.a.a(response.a().p());
                        ArrayList<Element> elements = doc.K0(".column_left .view-content table tr");
                        // For each row: the submitted span is the date, the first /node/ link
                        // gives the title and the absolute URL, and all paragraph texts are joined
                        // without separators into the description.
                        for (Element e : elements) {
                            StationNames stationNames = new StationNames();
                            stationNames.setSecondName(e.K0("span.submitted").t());
                            o.a.g.c l = e.K0("a[href*=/node/]");
                            stationNames.setFirstName(l.t());
                            String link = url + l.d("href");
                            stationNames.setFourthName(link);
                            ArrayList<Element> p = e.K0("p");
                            StringBuilder sb = new StringBuilder();
                            for (Element p1 : p) {
                                sb.append(p1.P0());
                            }

                            stationNames.setThirdName(sb.toString());
                            news.add(stationNames);
                        }
                    }

                    if (!d0()) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    if (news.isEmpty()) {
                        placeHolderText.setVisibility(View.VISIBLE);
                    } else {
                        showNews(news);
                    }
                } catch (IOException e) {
                    placeHolderText.setVisibility(View.VISIBLE);
                    placeHolderText.setText(R(R.string.error_loading_news));
                    e.printStackTrace();
                }
            }

            @Override
            public void b(p.d<j0> call, Throwable t1) {
                if (o() != null) {
                    progressDialog.dismiss();
                    placeHolderText.setVisibility(View.VISIBLE);
                    placeHolderText.setText(R(R.string.error_loading_news));
                    // Closing is deferred while paused; finishOnResume makes J0 do it once paused
                    // is cleared.
                    if (!paused) {
                        o().getFragmentManager().popBackStack();
                    } else {
                        finishOnResume = true;
                    }
                }
                // Recorded even when the fragment is no longer attached.
                FirebaseCrashlytics.getInstance().recordException(t1);
            }
        });
    }

    private void showNews(final List<StationNames> news) {
        NewsListAdapter adapter = new NewsListAdapter(news);
        adapter.setOnItemClickListener(new NewsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openDetails(news.get(position).getFourthName());
            }
        });
        newsList.setAdapter(adapter);
    }

    public static NewsListFragment newInstance(Boolean hideAds) {

        Bundle args = new Bundle();
        // "dont" holds hideAds. The same key is written in K0 and read back in o0.
        args.putBoolean("dont", hideAds);
        NewsListFragment fragment = new NewsListFragment();
        fragment.t1(args);
        return fragment;
    }

    private void openDetails(String link) {
        androidx.fragment.app.FragmentTransaction transaction = o().A().j();
        transaction.f("NewsDetailsFragment");
        Bundle bundle = new Bundle();
        // "link" is the key NewsDetailsFragment reads its URL from.
        bundle.putString("link", link);
        Fragment fragment = new NewsDetailsFragment();
        fragment.t1(bundle);
        transaction.o(R.id.fragment_container, fragment, "NewsDetailsFragment");
        transaction.g();
    }

    @Override
    public void E0() {
        super.E0();
        paused = true;
    }

    @Override
    public void J0() {
        super.J0();
        Analytics.trackScreen(o(), "NewsList");
        paused = false;
        // the load failed while paused, close the list now
        if (finishOnResume) {
            o().A().E0();
        }
    }

    @Override
    public void K0(Bundle outState) {
        super.K0(outState);
        outState.putBoolean("dont", hideAds);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        AppComponent.Builder builder = AppComponentHolder.getComponent();
        builder.application(MyApplication.getInstance());
        builder.contextHelper(new ContextHelper(context));
        builder.build().inject(this);
    }

    @Override
    public void o0(Bundle savedInstanceState) {
        super.o0(savedInstanceState);
        if (u() != null) {
            hideAds = u().getBoolean("dont");
        }

        // The saved state is applied after the arguments, so it wins when both are present.
        if (savedInstanceState != null) {
            hideAds = savedInstanceState.getBoolean("dont");
        }

        progressDialog = new ProgressDialog(o(), R.style.AppAlertTheme);
        progressDialog.setMessage(R(R.string.loading_news));
        // Cancelling the dialog also cancels the request and leaves the screen.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (newsCall != null) {
                    newsCall.cancel();
                    if (o() != null) {
                        androidx.fragment.app.FragmentManager fmgr = o().A();
                        if (!fmgr.u0()) {
                            fmgr.G0();
                        }
                    }
                }
            }
        });
        // Touches outside do not dismiss the dialog; only a cancel does, which runs the listener
        // above.
        progressDialog.setCanceledOnTouchOutside(false);

        if (o() != null) {
            progressDialog.show();
        }

        loadNews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);
        // The ad container is filled only when ads are not hidden.
        if (!hideAds) {
            LinearLayout adLayout = view.findViewById(R.id.admobContainer);
            MyApplication.getInstance().attachAdTo(adLayout, null);
        }

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_round_arrow_back_24px);
        toolbar.setTitle(L().getString(R.string.news));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                o().A().E0();
            }
        });

        placeHolderText = view.findViewById(R.id.place_holder_text);

        newsList = view.findViewById(R.id.newsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(o());
        newsList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                newsList.getContext(),
                layoutManager.p2()
        );

        dividerItemDecoration.l(h.h.d.a.e(newsList.getContext(), R.drawable.list_divider));
        newsList.h(dividerItemDecoration);

        // A view rebuilt after the load shows the kept list without requesting it again.
        if (news != null) {
            showNews(news);
        }

        return view;
    }

    @Override
    public void t0() {
        progressDialog.dismiss();
        super.t0();
    }
}
