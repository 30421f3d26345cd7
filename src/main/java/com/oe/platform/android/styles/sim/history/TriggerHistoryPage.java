/*
 * Builds a page that fetches a network's trigger history for a time window over HTTP and shows it
 * as a list, an empty state, an error panel or a progress bar. refresh shows the loader and sends
 * the request. On reply it resolves each newly seen config id to device info, caches it in
 * configsById and idsByName, sorts the entries newest first and posts the result to the handler.
 * showData refills the items list and rebuilds the spinner so that picking a device name narrows
 * the list. Each show method makes exactly one of the failed layout, empty layout, list or
 * progress bar visible and hides the other three.
 */
package com.oe.platform.android.styles.sim.history;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.oe.platform.android.ResourceIds;
import com.oe.platform.android.main.R;
import com.oe.platform.android.runner.MainThreadRunner;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.api.Account;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.ProcMessages;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.ws.utils.http.HttpClient;
import com.ws.utils.http.HttpMethod;
import com.ws.utils.http.HttpRequest;
import com.ws.utils.http.HttpResponse;
import com.ws.utils.http.ResponseListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;

public final class TriggerHistoryPage extends MainThreadRunner {
    /**
     * Built over items and configsById; the spinner listener later swaps what it shows through
     * setHistories.
     */
    private final TriggerHistoryAdapter adapter;
    private final LinearLayout emptyLayout;
    private final LinearLayout failedLayout;
    /**
     * Maps a device name to its config id. It is written only next to configsById and never
     * cleared, so it keeps growing across refreshes, and when two devices share a name the later
     * one wins.
     */
    private final HashMap<String, Integer> idsByName;
    /**
     * Unfiltered entries from the latest successful fetch, sorted newest first; spinner filtering
     * always starts from this list, not from what the adapter currently shows.
     */
    private final ArrayList<NetworkModels.TriggerMessages.MessageTrigger> items;
    private final TextView reasonText;
    private final RecyclerView recyclerView;
    private final TintImageView refreshButton;
    /**
     * Query window in epoch milliseconds: refresh moves rangeEnd to now, but rangeStart is set
     * only in the constructor, so each later refresh covers a wider window.
     */
    private long rangeEnd;
    private long rangeStart;
    private final TextView retryText;
    private final Spinner spinner;
    private final View view;
    private final LayoutInflater inflater;
    /**
     * Device info per config id; an id whose lookup returned null stores nothing and is looked up
     * again on the next reply.
     */
    private final HashMap<Integer, NetworkModels.DeviceInfo> configsById;
    private final ProgressBar progressBar;

    public TriggerHistoryPage(LayoutInflater inflater, ViewGroup container) {
        super();
        this.inflater = inflater;
        // Inflated without attaching to container, which is left to whoever adds the view returned
        // by getView.
        this.view = this.inflater.inflate(R.layout.page_sim_security_history, container, false);
        View view = this.view;
        this.recyclerView = (RecyclerView) view.findViewById(ResourceIds.ViewIds.recycler);
        view = this.view;
        this.spinner = (Spinner) view.findViewById(ResourceIds.ViewIds.spinner);
        view = this.view;
        this.refreshButton = (TintImageView) view.findViewById(ResourceIds.ViewIds.ivRefresh);
        view = this.view;
        this.emptyLayout = (LinearLayout) view.findViewById(ResourceIds.ViewIds.llEmpty);
        view = this.view;
        this.failedLayout = (LinearLayout) view.findViewById(ResourceIds.ViewIds.llFailed);
        view = this.view;
        this.reasonText = (TextView) view.findViewById(ResourceIds.ViewIds.tvReason);
        view = this.view;
        this.retryText = (TextView) view.findViewById(ResourceIds.ViewIds.tvRetry);
        view = this.view;
        this.progressBar = (ProgressBar) view.findViewById(ResourceIds.ViewIds.progress);
        this.items = new ArrayList<>();
        // Example: if now is T ms, the window is T minus 2592000000 up to T, since 30 × 86400000 =
        // 2592000000.
        this.rangeEnd = System.currentTimeMillis();
        // History covers the 30 days before the page was created
        this.rangeStart = this.rangeEnd - 2592000000L;
        this.configsById = new HashMap<>();
        this.idsByName = new HashMap<>();
        this.adapter = new TriggerHistoryAdapter((List) this.items, this.configsById);
        // The first fetch starts before the adapter is attached; its results only reach the views
        // through handler posts, and showData notifies the adapter only if one is attached.
        refresh();
        RecyclerView recycler = this.recyclerView;
        recycler.setAdapter((RecyclerView.Adapter) this.adapter);
        this.recyclerView.addItemDecoration((RecyclerView.ItemDecoration) AppHelper.createHorizontalDivider(this.inflater.getContext()));
        recycler = this.recyclerView;
        recycler.setLayoutManager((RecyclerView.LayoutManager) new LinearLayoutManager(this.inflater.getContext()));
        TextView retryText = this.retryText;
        // The retry label gets the orange rounded background tinted with the theme colour.
        retryText.setBackground(AppHelper.getTintedDrawable(R.drawable.round_rect_orange, ThemeUtils.getThemeColor()));
        // Retry on the error panel and the refresh icon both start the same fetch.
        this.retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TriggerHistoryPage.this.refresh();
            }
        });
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TriggerHistoryPage.this.refresh();
            }
        });
    }

    /**
     * Posts to the handler, so it can be called from the response callback; the text is the
     * reason, a colon and the code, so reason "X" with code 404 shows "X:404".
     */
    private final void showError(final int code, final String reason) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                failedLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                reasonText.setText(reason + ":" + code);
            }
        });
    }

    /**
     * Static bridge so the response callback can reach the private showError.
     */
    public static final void showErrorFor(TriggerHistoryPage $this, int code, String reason) {
        $this.showError(code, reason);
    }

    /**
     * Static bridge to the private showData, with raw types so the callback can pass its untyped
     * lists.
     */
    public static final void showListFor(TriggerHistoryPage $this, List histories, ArrayList names, HashMap ids) {
        $this.showData(histories, names, ids);
    }

    /**
     * Changes views directly without posting, so it must run on the main thread; refresh only
     * calls it from a posted Runnable. It also modifies names by inserting the "all" label at
     * index 0.
     */
    private final void showData(List<? extends NetworkModels.TriggerMessages.MessageTrigger> histories, final ArrayList<String> names, final HashMap<String, Integer> ids) {
        LinearLayout linearLayout = this.failedLayout;
        linearLayout.setVisibility(View.GONE);
        linearLayout = this.emptyLayout;
        linearLayout.setVisibility(View.GONE);
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.setVisibility(View.VISIBLE);
        ProgressBar progressBar = this.progressBar;
        progressBar.setVisibility(View.GONE);
        // Refilled in place because the field is final and the spinner listener reads it at
        // selection time.
        this.items.clear();
        this.items.addAll((Collection) histories);
        recyclerView = this.recyclerView;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The "all" entry is recognised by comparing text, so a device whose name equals this
        // label also shows every entry.
        final String all = AppHelper.getString(R.string.all);
        names.add(0, all);
        Spinner spinner = this.spinner;
        spinner.setAdapter((SpinnerAdapter) new ArrayAdapter(this.inflater.getContext(), android.R.layout.simple_spinner_dropdown_item, (List) names));
        spinner = this.spinner;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null or non-TextView selection view is ignored, leaving whatever the adapter
                // already shows.
                if (!(view instanceof TextView)) {
                    return;
                }
                String selected = ((TextView) view).getText().toString();
                if (selected.equals(all)) {
                    TriggerHistoryPage.this.adapter.setHistories((List) items);
                } else {
                    // Keeps entries whose configId equals the id mapped to the selected name; for
                    // example, a name mapped to 7 keeps only entries with configId 7, and a name
                    // missing from ids keeps none.
                    Iterable iterable = (Iterable) items;
                    Collection filtered = new ArrayList<>();
                    for (Object item : iterable) {
                        int configId = ((NetworkModels.TriggerMessages.MessageTrigger) item).configId;
                        Integer selectedId = ids.get(selected);
                        if (selectedId != null && configId == selectedId.intValue()) {
                            filtered.add(item);
                        }
                    }
                    TriggerHistoryPage.this.adapter.setHistories((List) filtered);
                }
                TriggerHistoryPage.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection the full list is shown again.
                TriggerHistoryPage.this.adapter.setHistories((List) items);
                TriggerHistoryPage.this.adapter.notifyDataSetChanged();
            }
        });
    }

    public static final void showEmptyStateFor(TriggerHistoryPage $this) {
        $this.showEmptyState();
    }

    /**
     * Posted like showError so refresh can call it from any thread; the loader hides all other
     * states.
     */
    private final void showLoading() {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                failedLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posted, so it takes effect after anything already queued on the handler.
     */
    private final void showEmptyState() {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                failedLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * view is assigned once in the constructor; a null result from inflate shows up here as a
     * NullPointerException.
     */
    public View getView() {
        View view = this.view;
        if (view == null) {
            throw new NullPointerException();
        }
        return view;
    }

    /**
     * Sets the end of the window to now, shows the loader and disables the refresh icon until the
     * response callback re-enables it.
     */
    public final void refresh() {
        this.rangeEnd = System.currentTimeMillis();
        showLoading();
        TintImageView tintImageView = this.refreshButton;
        tintImageView.setEnabled(false);
        // Captured as final so the callback resolves device info against the same network that was
        // queried.
        final GlobalNetwork network = CoreData.getInstance().getNetwork();
        if (network != null) {
            String apiUrl = SysConfig.apiUrl;
            String networkId = String.valueOf(network.getNetworkId());
            Account account = Account.getInstance();
            // The query travels as a JSON body inside the GET URL, URL-encoded. The start and end
            // values are epoch milliseconds.
            String url = apiUrl + "/processor/networks/" + networkId + "/triggerHistory?body=" + android.net.Uri.encode("{\"accessToken\":\"" + account.getAccessToken() + "\", \"range\":{\"start\":" + this.rangeStart + ",\"end\":" + this.rangeEnd + "}}");
            HttpRequest request = new HttpRequest(HttpMethod.GET, url, HttpRequest.defaultHeaders());
            // UI changes inside the listener all go through handler, either directly or through
            // the posting show methods.
            HttpClient.getInstance().send(request, new ResponseListener() {
                @Override
                public final void onResponse(HttpResponse response) {
                    if (response.isSuccess()) {
                        // A missing rspCode reads as -1, which takes the error branch and is
                        // turned into text by ProcMessages.
                        int rspCode = response.json.optInt("rspCode", -1);
                        if (rspCode == 0) {
                            JSONArray array = response.json.optJSONArray("triggerHistory");
                            ArrayList<NetworkModels.TriggerMessages.MessageTrigger> histories = NetworkModels.TriggerMessages.MessageTrigger.fromJsonArray(array);
                            final ArrayList names = new ArrayList<>();
                            // Resolve the configuration and name of every device seen for the first time
                            for (NetworkModels.TriggerMessages.MessageTrigger history : histories) {
                                if (!configsById.containsKey(history.configId)) {
                                    NetworkModels.DeviceInfo conf = network.getDeviceInfoByShortId(history.configId);
                                    if (conf != null) {
                                        configsById.put(history.configId, conf);
                                        idsByName.put(conf.name, history.configId);
                                    }
                                }
                            }
                            // names holds every device name cached so far, in HashMap key order,
                            // including devices that have no entry in this reply.
                            names.addAll((Collection) idsByName.keySet());
                            // sortedWith returns a new sorted list and leaves histories unchanged.
                            final List sorted = CollectionsKt.sortedWith(histories, new TimeDescComparator<NetworkModels.TriggerMessages.MessageTrigger>());
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    // An empty reply shows the empty state instead of a list with
                                    // an empty spinner.
                                    if (sorted.isEmpty()) {
                                        showEmptyStateFor(TriggerHistoryPage.this);
                                    } else {
                                        showListFor(TriggerHistoryPage.this, sorted, names, idsByName);
                                    }
                                }
                            });
                        } else {
                            // The server answered but rejected the query; the error panel shows
                            // its message and rspCode.
                            String reason = ProcMessages.getMessage(rspCode);
                            showErrorFor(TriggerHistoryPage.this, rspCode, reason);
                        }
                    } else {
                        // Transport-level failure: the HTTP status code is shown with the
                        // check-internet text.
                        int code = response.code;
                        String reason = AppHelper.getString(R.string.check_internet);
                        showErrorFor(TriggerHistoryPage.this, code, reason);
                    }
                    // Runs after every reply, success or error, and is posted after the result or
                    // error Runnable, so the new state is shown before the icon is enabled again.
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            refreshButton.setEnabled(true);
                        }
                    });
                }
            });
        }
    }
}
