/*
 * Lists AppItems under one header row. Position 0 is the header, and position p shows items[p-1].
 * Selection lives in each AppItem's selected flag. A row checkbox flips one item. The header
 * checkbox selects every item when none is selected and clears every item otherwise. Every change
 * calls notifyDataSetChanged so the header's count and checkbox state are recomputed on the next
 * bind. The list is held by reference, and getCheckedItems reads the selection back from it.
 */
package com.dormero.cleaner.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dormero.cleaner.bean.AppItem;
import com.dormero.cleaner.util.DisplayUtils;
import com.rushos.booster.R;

import java.util.ArrayList;
import java.util.List;

public class BatteryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context = null;
    /**
     * May be null. The counting methods and getItemCount treat null as an empty list.
     */
    private List<AppItem> items = null;
    private final int headerType = 0;
    private final int itemType = 1;

    public BatteryAdapter(Context context, List<AppItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns a new list of the selected items in list order, or an empty list when items is null.
     */
    public ArrayList<AppItem> getCheckedItems() {
        ArrayList<AppItem> checkedList = new ArrayList<>();
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i).selected) {
                checkedList.add(items.get(i));
            }
        }
        return checkedList;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header, so its type drives the layout choice in
        // onCreateViewHolder.
        return position == 0 ? headerType : itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == itemType) {
            View view = LayoutInflater.from(context).inflate(R.layout.af, parent, false);
            holder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.bv, parent, false);
            holder = new HeaderViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // The header takes position 0, so for example position 3 shows items[2]. The guard
            // skips positions past the end of the list.
            if (position - 1 < items.size()) {
                AppItem item = items.get(position - 1);
                ((ViewHolder) holder).mIcon.setImageDrawable(item.icon);
                // The percent label is shown as "ratio%" only when ratio is positive and is hidden
                // otherwise.
                if (item.ratio > 0) {
                    ((ViewHolder) holder).mPercent.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).mPercent.setText(item.ratio + "%");
                } else {
                    ((ViewHolder) holder).mPercent.setVisibility(View.GONE);
                }
                ((ViewHolder) holder).mTitle.setText(item.label);

                ((ViewHolder)holder).mTime.setText(DisplayUtils.formatDuration(context, item.cacheSize));
                ((ViewHolder) holder).mTime.setVisibility(item.cacheSize != 0l ? View.VISIBLE : View.GONE);

                ((ViewHolder) holder).mCheckBox.setChecked(item.selected);
                ((ViewHolder) holder).mCheckBox.setTag(position);

                ((ViewHolder) holder).mLeftLayout.setAlpha(item.selected ? 1.0f : 0.6f);
            }
        } else if (holder instanceof HeaderViewHolder) {
            // All items selected gives a checked box with drawable bo, none gives an unchecked box
            // with bo, and some gives a checked box with drawable ep. For example, 2 of 5 selected
            // takes the third case. The box is hidden when the list has only the header.
            int checkedCount = countChecked();
            ((HeaderViewHolder) holder).tvChildCount.setVisibility(checkedCount > 0 ? View.VISIBLE : View.GONE);
            ((HeaderViewHolder) holder).tvChildCount.setText(String.valueOf(checkedCount));
            // With an empty or null list, 0 equals the 0 items, so this branch wins and the box
            // shows as checked.
            if (checkedCount == getItemCount() - 1) {
                ((HeaderViewHolder) holder).mSelectedAll.setChecked(true);
                ((HeaderViewHolder) holder).mSelectedAll.setButtonDrawable(R.drawable.bo);
            } else if (checkedCount == 0) {
                ((HeaderViewHolder) holder).mSelectedAll.setChecked(false);
                ((HeaderViewHolder) holder).mSelectedAll.setButtonDrawable(R.drawable.bo);
            } else {
                ((HeaderViewHolder) holder).mSelectedAll.setChecked(true);
                ((HeaderViewHolder) holder).mSelectedAll.setButtonDrawable(R.drawable.ep);
            }
            // The title depends on the first item's ratio. With a null or empty list, the title is
            // left as it was.
            if (items != null && items.size() > 0) {
                if (items.get(0).ratio <= 0) {
                    ((HeaderViewHolder) holder).tvTitle.setText(R.string.ce);
                } else {
                    ((HeaderViewHolder) holder).tvTitle.setText(R.string.cg);
                }
            }
            ((HeaderViewHolder) holder).mSelectedAll.setVisibility(getItemCount() == 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Scans the whole list. It runs on each header bind and each header click.
     */
    private int countChecked() {
        int count = 0;
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i).selected) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemCount() {
        // The +1 is the header, so the count is 1 even for a null list.
        return items != null ? (items.size() + 1) : 1;
    }

    /**
     * Not static, so it can reach items, countChecked and notifyDataSetChanged on the outer
     * adapter.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.et)
        TextView tvTitle;

        @BindView(R.id.i8)
        TextView tvChildCount;

        @BindView(R.id.i6)
        CheckBox mSelectedAll;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick({R.id.i6})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.i6:
                    // The state is only all or none. For example, with 1 of 5 selected a click
                    // clears all five, and the next click selects all five.
                    if (countChecked() == 0) {
                        for (int i = 0; items != null && i < items.size(); i++) {
                            items.get(i).selected = true;
                        }
                    } else {
                        for (int i = 0; items != null && i < items.size(); i++) {
                            items.get(i).selected = false;
                        }
                    }
                    // A full refresh redraws the header's count as well as every row's checkbox
                    // and alpha.
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.d3)
        ImageView mIcon;
        @BindView(R.id.et)
        TextView mTitle;
        @BindView(R.id.eu)
        TextView mTime;
        @BindView(R.id.ev)
        TextView mPercent;
        @BindView(R.id.ew)
        CheckBox mCheckBox;
        @BindView(R.id.es)
        LinearLayout mLeftLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick({R.id.ew})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ew:
                    // The tag is the adapter position stored in onBindViewHolder, unboxed from
                    // Integer. Position 1 maps to items[0].
                    int position = (int) view.getTag();
                    if (position - 1 < items.size()) {
                        items.get(position - 1).selected = !items.get(position - 1).selected;
                        // notifyDataSetChanged, not a single-item update, so the header count also
                        // changes.
                        notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
