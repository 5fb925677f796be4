/*
 * A list adapter that shows saved reports as rows with a title, a save date and a delete check
 * box, and records which reports are ticked. getView binds each row through a ViewHolder kept in
 * the row's tag and writes the row position into the check box tag. onCheckedChanged parses that
 * position back to add or remove the matching item in selected. Because row views are reused,
 * selected is the only record of check state, and every bind restores the box from it.
 */
package app.news.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.core.ReportData;
import com.garrorix.news.R;
import com.garrorix.news.common.CustomCheckBox;
import text.MessageFormatter;

import java.util.ArrayList;

public final class NewsListAdapter extends BaseAdapter implements CustomCheckBox.OnCheckedChangeListener {
    /**
     * The ticked reports. contains and remove match by equals, and entries are items from the
     * list, not positions.
     */
    public final ArrayList<ReportData> selected;
    public LayoutInflater inflater;
    public ArrayList<ReportData> items = null;
    public Context context = null;
    /**
     * The holder of the row bound most recently. getView reassigns it on every call, so it only
     * describes the current row inside that call.
     */
    public ViewHolder holder = null;

    public final class ViewHolder {
        public CustomCheckBox checkBox = null;
        public TextView date = null;
        public TextView title = null;

        public ViewHolder() {
        }
    }

    public NewsListAdapter(BaseActivity baseActivity, ArrayList<ReportData> arrayList) {
        this.selected = new ArrayList<>();
        this.context = baseActivity;
        // A null list becomes an empty one, so getCount and getView need no null checks and the
        // list just shows no rows.
        if (arrayList == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = arrayList;
        }
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final void finalize() throws Throwable {
        this.inflater = null;
        this.items = null;
        this.holder = null;
        this.context = null;
        super.finalize();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        ReportData reportData = this.items.get(position);
        if (view == null) {
            view = this.inflater.inflate(R.layout.listviewitems, null);
            this.holder = new ViewHolder();
            this.holder.title = (TextView) view.findViewById(R.id.s11_title);
            this.holder.date = (TextView) view.findViewById(R.id.s11_date);
            this.holder.checkBox = (CustomCheckBox) view.findViewById(R.id.s11_delcheck);
            view.setTag(this.holder);
        } else {
            this.holder = (ViewHolder) view.getTag();
        }
        String text = "[" + reportData.title + "] " + reportData.description;
        // Text of 500 or more characters, for example 620, is cut to its first 496 characters
        // before MessageFormatter.ellipsize gets the "..." suffix. Text of 499 characters or fewer
        // is shown whole.
        if (text.length() >= 500) {
            text = MessageFormatter.ellipsize(text.substring(0, 496), "...");
        }
        this.holder.title.setText(text);
        this.holder.date.setText(reportData.saveDate);
        // onCheckedChanged reads this tag to find the item, so it must be refreshed on every bind.
        // A recycled box would otherwise point at its old row.
        this.holder.checkBox.setTag(Integer.valueOf(position));
        // The check state comes from selected and not from the reused view, so a recycled row does
        // not carry over the previous row's tick.
        this.holder.checkBox.setChecked(this.selected.contains(reportData));
        this.holder.checkBox.setOnCheckedCustomCheckBox(this);
        this.holder.checkBox.setSeperate(0);
        this.holder.checkBox.setText("");
        return view;
    }

    @Override
    public final void onCheckedChanged(View view, boolean isChecked) {
        // Only the delete box counts. Its tag is the position string written in getView, and
        // Integer.parseInt turns it back into an index into items.
        if (view.getId() == R.id.s11_delcheck) {
            // A tick appends the item without checking for it first. An untick removes one
            // matching entry, and only if selected holds one.
            if (isChecked) {
                this.selected.add(this.items.get(Integer.parseInt(view.getTag().toString())));
            } else if (this.selected.contains(this.items.get(Integer.parseInt(view.getTag().toString())))) {
                this.selected.remove(this.items.get(Integer.parseInt(view.getTag().toString())));
            }
        }
    }
}
