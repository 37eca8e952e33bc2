/*
 * Shows a list of ignore items in a RecyclerView. The rows are sorted by label without regard to
 * case, and a letter heading appears on the first row of each initial. setItems replaces the data
 * and sorts it. bindHolder fills a row and tags its views so that taps can find the holder again.
 * A tap on a row is passed to the host activity's toggleItem when the host is IgnoreListActivity
 * or IgnoreListAddActivity. Taps under any other host do nothing.
 */
package com.dormero.cleaner.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dormero.cleaner.activity.IgnoreListActivity;
import com.dormero.cleaner.activity.IgnoreListAddActivity;
import com.dormero.cleaner.bean.IgnoreItem;
import com.rushos.booster.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class IgnoreListAdapter extends RecyclerView.Adapter {

    /**
     * The sorted rows. setItems replaces this list, removeItem shrinks it, and positions index
     * into it directly.
     */
    private ArrayList<IgnoreItem> items = new ArrayList<IgnoreItem>();
    /**
     * Maps the position where a holder was first bound to that holder. A holder that is already
     * stored is not stored again under a later position.
     */
    private HashMap<Integer, ViewHolder> holders = new HashMap<Integer, ViewHolder>();
    private LayoutInflater inflater;
    private Activity activity;

    public IgnoreListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }


    public void setItems(ArrayList<IgnoreItem> list) {
        // Sorting happens on the clone, so the caller's list keeps its own order.
        this.items.clear();
        this.items = (ArrayList<IgnoreItem>)list.clone();
        Collections.sort(this.items, new Comparator<IgnoreItem>() {
            @Override
            public int compare(IgnoreItem lhs, IgnoreItem rhs) {
                return compareByTitle(lhs, rhs);
            }

            public int compareByTitle(IgnoreItem lp, IgnoreItem rp) {
                // Labels are upper-cased before comparing, so "apple" sorts before "Banana" as
                // "APPLE" < "BANANA". A null label throws.
                return lp.label.toUpperCase().compareTo(rp.label.toUpperCase());
            }
        });
        notifyDataSetChanged();
    }

    /**
     * position must be within the list. All remaining rows are re-bound afterwards because the
     * checkbox tags hold positions set at bind time, and those tags would go stale after the
     * shift.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, items.size());
    }

    /**
     * Returns a new list so callers cannot change the adapter's rows. The items themselves are
     * shared.
     */
    public ArrayList<IgnoreItem> getItems() {
        ArrayList<IgnoreItem> list = new ArrayList<IgnoreItem>();
        list.addAll(items);
        return list;
    }

    public IgnoreItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Inflation uses parent for layout params but does not attach the view, because RecyclerView
     * adds it itself.
     */
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.bz, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    public void bindHolder(ViewHolder holder, int position) {
        IgnoreItem item = getItem(position);
        holder.ivIcon.setImageDrawable(item.icon);
        holder.tvTitle.setText(item.label);
        // The checkbox carries its position. The content view carries the holder so that onClick
        // can get back to it.
        holder.mCheckbox.setTag(position);
        holder.mCheckbox.setChecked(item.selected);
        holder.mContent.setTag(holder);

        // Show the index letter only on the first item of each initial
        String left = "1";
        String right = "2";
        // Example: "avocado" after "Apple" compares 'A' with 'A' and hides the heading, while
        // "banana" next shows "B". An empty label throws at charAt(0).
        if (position > 0) {
            left = String.valueOf(getItem(position - 1).label.charAt(0));
            right = String.valueOf(item.label.charAt(0));
        }
        if (position == 0 || !left.toUpperCase().equals(right.toUpperCase())) {
            holder.mIndex.setText(("" + item.label.charAt(0)).toUpperCase());
            holder.mIndex.setVisibility(View.VISIBLE);
        } else {
            holder.mIndex.setVisibility(View.GONE);
        }

        // containsValue scans the whole map, so this check costs time in proportion to the number
        // of stored holders.
        if (!holders.containsValue(holder)) {
            holders.put(position, holder);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Guards against a null list and counts it as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * The class is not static, so each holder can reach the adapter's activity.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.d3)
        ImageView ivIcon;
        @BindView(R.id.et)
        TextView tvTitle;

        @BindView(com.facebook.ads.R.id.checkbox)
        CheckBox mCheckbox;
        @BindView(R.id.hy)
        View mContent;
        @BindView(R.id.app_index)
        TextView mIndex;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * The holder is read from the view's tag, which bindHolder set. getAdapterPosition gives
         * the row's current place even after earlier removals.
         */
        @OnClick(R.id.hy)
        public void onClick(View view) {
            if (activity instanceof IgnoreListActivity) {
                final ViewHolder vh = (ViewHolder) view.getTag();
                ((IgnoreListActivity) activity).toggleItem(vh.mCheckbox, vh.getAdapterPosition());
            } else if (activity instanceof IgnoreListAddActivity){
                final ViewHolder vh = (ViewHolder) view.getTag();
                ((IgnoreListAddActivity) activity).toggleItem(vh.mCheckbox, vh.getAdapterPosition());
            }
        }
    }
}
