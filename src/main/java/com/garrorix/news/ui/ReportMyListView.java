/*
 * Inflates the saved-report tab and drives it from ActivityReport's myReports map. loadList has
 * the activity reload the map, sorts a copy of its values newest first and sets a fresh
 * NewsListAdapter. Delete removes the adapter's selected reports from the map, writes the map
 * through NewsSettings.flushReports and reloads. A row click switches the activity to its write
 * tab and fills reportFormView with that report.
 */
package com.garrorix.news.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrorix.news.R;

import java.util.ArrayList;
import java.util.Collections;

import app.core.ReportData;
import app.news.settings.NewsSettings;
import app.news.ui.NewsListAdapter;

/**
 * The saved reports ("REPORT_MY_LIST"), newest first, one row each with title and date. The
 * delete button removes the checked ones; a row opens its report in the write form.
 * Layout: /res/layout/tabscreen_mylist.xml
 */
public final class ReportMyListView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    public final ActivityReport context;
    public ListView listView = null;
    public View deleteButton = null;
    public NewsListAdapter adapter = null;
    public OnMyListClickListener myListListener = null;

    public ReportMyListView(ActivityReport activity) {
        super(activity);
        this.context = activity;
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(activity).inflate(R.layout.tabscreen_mylist, this, true);
        this.listView = (ListView) findViewById(R.id.mylist_listview);
        this.deleteButton = findViewById(R.id.btn_mylist_delete);
        this.listView.setOnItemClickListener(this);
        this.deleteButton.setOnClickListener(this);
    }

    /** Reads the saved list again and shows it. */
    public void loadList() {
        context.loadMyList();
        ArrayList<ReportData> items = new ArrayList<ReportData>(context.myReports.values());
        // keys are the save times in milliseconds
        Collections.sort(items, (a, b) -> b.key.compareTo(a.key));
        // A new adapter on each load also drops any earlier selection.
        adapter = new NewsListAdapter(context, items);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Nothing happens before the first loadList or when no row is selected.
        if (v.getId() == R.id.btn_mylist_delete && adapter != null && !adapter.selected.isEmpty()) {
            for (ReportData data : adapter.selected) {
                context.myReports.remove(data.key);
            }
            // Written before the reload, because loadList has the activity read the saved list
            // again and would otherwise bring the removed reports back.
            NewsSettings.flushReports(context.myReports);
            loadList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // myListListener must be an ActivityReport, as ReportView's listener is
        ActivityReport activity = (ActivityReport) this.myListListener;
        activity.hideAllPanels();
        activity.menuTab1.setSelected(true);
        activity.menuTab2.setSelected(false);
        activity.reportFormView.setVisibility(View.VISIBLE);
        activity.reportFormView.setData((ReportData) adapter.getItem(position));
    }

    public void setOnMyListClickListener(OnMyListClickListener listener) {
        this.myListListener = listener;
    }

    public interface OnMyListClickListener {}
}
