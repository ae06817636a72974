/*
 * Shows the news posted on the official site over the last 15 days as a tappable list, and opens a
 * tapped item in NewsDetailsFragment. onCreate reads the hideAds flag, shows a cancellable
 * progress dialog and starts the request. The callback scrapes each table row into a StationNames
 * item and either fills the list or shows the placeholder. The parsed list is kept in news, so
 * onCreateView can bind it again when the view is rebuilt. A failed load shows an error and closes
 * the screen, or waits until onResume if the fragment is paused.
 */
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

import okhttp3.ResponseBody;

import retrofit2.Response;

public class NewsListFragment extends Fragment {
    private TextView placeHolderText;
    private RecyclerView newsList;
    /**
     * Parsed items. This is null until the first response, then kept across view recreation so
     * onCreateView can rebind it without a new request.
     */
    private List<StationNames> news;
    /**
     * Read from the "dont" key in onCreate. When true, onCreateView skips attaching the ad.
     */
    private Boolean hideAds;
    /**
     * Kept so the dialog's cancel listener can stop the request.
     */
    private retrofit2.Call<ResponseBody> newsCall;
    private ProgressDialog progressDialog;
    /**
     * Set when the load fails while paused. onResume then closes the list instead of it closing in the
     * background.
     */
    private boolean finishOnResume = false;
    /**
     * True between onPause and onResume. onFailure checks it to decide whether to pop now or
     * defer.
     */
    private boolean paused = false;

    ApiService apiService;

    private void loadNews() {
        // The site address serves both as the request base and as the prefix for each item link.
        String url = getString(R.string.official_site_url);
        String dateFormat = "yyyy-MM-dd";
        // Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat formatter =
                new SimpleDateFormat(dateFormat, Locale.US);
        // request the news of the last 15 days
        Calendar calendar = Calendar.getInstance();
        String maxDate = formatter.format(calendar.getTime());
        // Calendar.add rolls the month and year as needed, so the minimum date can fall in the
        // previous month or year.
        calendar.add(Calendar.DAY_OF_MONTH, -15);
        String minDate = formatter.format(calendar.getTime());
        // %1$s and %2$s place the min and max dates by index into the query for page /node/94.
        String params = String.format("/node/94?created[min]=%1$s&created[max]=%2$s", minDate, maxDate);
        newsCall = apiService.getFileByUrl(url + params);
        newsCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                // Each response starts a new list, replacing any earlier one.
                news = new ArrayList<>();

                try {
                    if (response.body() != null) {
                        Element doc = org.jsoup.Jsoup.parse(response.body().string());
                        // Each table row under the left column's view content is one news item.
                        ArrayList<Element> elements = doc.select(".column_left .view-content table tr");
                        for (Element e : elements) {
                            StationNames newsItem = new StationNames();
                            newsItem.setDate(e.select("span.submitted").text());
                            // If several links match, text joins all their texts, while attr takes
                            // the href of the first one that has it.
                            org.jsoup.select.Elements titleLink = e.select("a[href*=/node/]");
                            newsItem.setTitle(titleLink.text());
                            // The href is relative, so the site address is prepended.
                            // NewsDetailsFragment requests this full URL.
                            String link = url + titleLink.attr("href");
                            newsItem.setLink(link);
                            ArrayList<Element> paragraphs = e.select("p");
                            StringBuilder sb = new StringBuilder();
                            // Paragraph texts are joined with no separator between them.
                            for (Element paragraph : paragraphs) {
                                sb.append(paragraph.text());
                            }

                            newsItem.setDescription(sb.toString());
                            news.add(newsItem);
                        }
                    }

                    if (!isDetached()) {
                        // The dialog is dismissed only while showing.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    // An empty result, from no body or no matching rows, shows the placeholder
                    // with its layout text.
                    if (news.isEmpty()) {
                        placeHolderText.setVisibility(View.VISIBLE);
                    } else {
                        showNews(news);
                    }
                } catch (IOException e) {
                    // A failure while reading the body shows the error text but, unlike onFailure,
                    // keeps the screen open and reports nothing to Crashlytics.
                    placeHolderText.setVisibility(View.VISIBLE);
                    placeHolderText.setText(getString(R.string.error_loading_news));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // Skipped when the activity is gone. The failure is still recorded below.
                if (getActivity() != null) {
                    progressDialog.dismiss();
                    placeHolderText.setVisibility(View.VISIBLE);
                    placeHolderText.setText(getString(R.string.error_loading_news));
                    // Closing is deferred while paused; finishOnResume makes onResume do it once paused
                    // is cleared.
                    if (!paused) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        finishOnResume = true;
                    }
                }
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Builds a new adapter on every call. The click handler reads from the same list the adapter
     * binds, so positions line up.
     */
    private void showNews(final List<StationNames> news) {
        NewsListAdapter adapter = new NewsListAdapter(news);
        adapter.setOnItemClickListener(new NewsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openDetails(news.get(position).getLink());
            }
        });
        newsList.setAdapter(adapter);
    }

    /**
     * The flag goes into arguments rather than a constructor, so it is still there when the
     * framework recreates the fragment.
     */
    public static NewsListFragment newInstance(Boolean hideAds) {

        Bundle args = new Bundle();
        // "dont" holds hideAds. The same key is written in onSaveInstanceState and read back in onCreate.
        args.putBoolean("dont", hideAds);
        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void openDetails(String link) {
        // Adding to the back stack means the popBackStack calls in NewsDetailsFragment return to
        // this list.
        androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("NewsDetailsFragment");
        Bundle bundle = new Bundle();
        bundle.putString("link", link);
        Fragment fragment = new NewsDetailsFragment();
        fragment.setArguments(bundle);
        transaction.replace(R.id.fragment_container, fragment, "NewsDetailsFragment");
        transaction.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.INSTANCE.trackScreen(getActivity(), "NewsList");
        paused = false;
        // the load failed while paused, close the list now
        if (finishOnResume) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dont", hideAds);
    }

    @Override
    public void onAttach(final Context context) {
        // Uses the application singleton, while NewsDetailsFragment takes the application from the
        // activity. Both then inject apiService.
        super.onAttach(context);
        AppComponent.Builder builder = AppComponentHolder.builder();
        builder.application(MyApplication.getInstance());
        builder.contextHelper(new ContextHelper(context));
        builder.build().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Saved state is read second, so it overrides the argument value when both exist.
            hideAds = getArguments().getBoolean("dont");
        }

        if (savedInstanceState != null) {
            hideAds = savedInstanceState.getBoolean("dont");
        }

        // Built in onCreate from the activity, before any view exists, so it is showing before the
        // request starts.
        progressDialog = new ProgressDialog(getActivity(), R.style.AppAlertTheme);
        progressDialog.setMessage(getString(R.string.loading_news));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling the dialog (the back key, since outside taps are off) stops the
                // request and leaves the screen. popBackStackImmediate is skipped once state is
                // saved, because FragmentManager throws then.
                if (newsCall != null) {
                    newsCall.cancel();
                    if (getActivity() != null) {
                        androidx.fragment.app.FragmentManager fmgr = getActivity().getSupportFragmentManager();
                        if (!fmgr.isStateSaved()) {
                            fmgr.popBackStackImmediate();
                        }
                    }
                }
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);

        if (getActivity() != null) {
            progressDialog.show();
        }

        // The request starts in onCreate, so it runs once per fragment instance, not each time the
        // view is rebuilt.
        loadNews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);
        // Unboxes hideAds, so onCreate must have set it before this runs.
        if (!hideAds) {
            LinearLayout adLayout = view.findViewById(R.id.admobContainer);
            MyApplication.getInstance().attachAdTo(adLayout, null);
        }

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_round_arrow_back_24px);
        toolbar.setTitle(getResources().getString(R.string.news));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        placeHolderText = view.findViewById(R.id.place_holder_text);

        newsList = view.findViewById(R.id.newsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        newsList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                newsList.getContext(),
                layoutManager.getOrientation()
        );

        // Replaces the default divider drawable with the app's list_divider.
        dividerItemDecoration.setDrawable(androidx.core.content.ContextCompat.getDrawable(newsList.getContext(), R.drawable.list_divider));
        newsList.addItemDecoration(dividerItemDecoration);

        // Rebinds items already loaded, for example when the view is rebuilt after returning from
        // the details screen.
        if (news != null) {
            showNews(news);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog so it does not outlive the fragment.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
