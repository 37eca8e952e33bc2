/*
 * Lists apps under one header row on a settings screen. Position 0 is the header, with a master
 * switch for quiet notifications; each later position p shows appList entry p-1 with a checkbox.
 * Tapping the header flips the preference, and when it turns off, clears
 * NotificationMonitorService's list and cancels the monitor notification. Tapping an app row flips
 * that item's enabled flag, but only while the feature is on, and then saves the package names of
 * all enabled items as a comma-separated string. notificationEnabled caches the preference and is
 * re-read only in the constructor and in refreshState.
 */
package com.dormero.cleaner.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dormero.cleaner.bean.OptionItem;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.manager.NotificationHelper;
import com.dormero.cleaner.service.NotificationMonitorService;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

import java.util.ArrayList;

public class NotificationSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Toggled in place by row clicks, and saveSelection reads this same list.
     */
    public ArrayList<OptionItem> appList;

    public Context context;
    private PackageManager packageManager;

    private final int headType = 0;
    private final int itemType = 1;

    /**
     * A cached copy of isQuietNotifications that gates row clicks, dimming and checkbox enabling.
     */
    private boolean notificationEnabled = false;

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return headType;
        else return itemType;//增加了头布局
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon)
        ImageView icon;
        @BindView(com.rushos.booster.R.id.iw)
        TextView name;
        @BindView(R.id.checkbox)
        CheckBox checkbox;
        @BindView(R.id.hy)
        LinearLayout content;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.hy)
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.hy:
                    // While the feature is off, row taps are ignored.
                    if (notificationEnabled) {
                        int position = (int) view.getTag();
                        // The tag is the adapter position, so 1 is subtracted for the header. For
                        // example, tag 3 maps to appList index 2.
                        OptionItem optionItem = appList.get(position - 1);
                        optionItem.enabled = !optionItem.enabled;
                        // notifyItemChanged takes the adapter position, not the list index.
                        notifyItemChanged(position);
                        // Each toggle rewrites the whole saved list.
                        saveSelection();
                    }
                    break;
            }
        }
    }

    class HeadViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iu)
        LinearLayout content;
        @BindView(R.id.hz)
        Switch checkbox;
        @BindView(R.id.iv)
        TextView stateText;

        public HeadViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.iu)
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iu:
                    PrefsManager.getInstance(context).setQuietNotifications(
                            !PrefsManager.getInstance(context).isQuietNotifications());
                    // The flag is read a second time after the toggle, so this branch sees the new
                    // value.
                    DataCenter.sendEvent(22, 0, null);
                    notifyItemChanged(0);
                    if (!PrefsManager.getInstance(context).isQuietNotifications()) {
                        // Turning the feature off drops the collected notifications and their
                        // monitor notification.
                        NotificationMonitorService.notificationList.clear();
                        NotificationHelper.getInstance(context).cancelMonitorNotification();
                    }
                    // Reloads the cached flag and rebinds every row, so item dimming and checkbox
                    // enabling follow the new state.
                    refreshState();
                    break;
            }
        }
    }

    public NotificationSetAdapter(ArrayList<OptionItem> appList, Context context) {
        this.appList = appList;
        this.context = context;
        packageManager = context.getPackageManager();
        notificationEnabled = PrefsManager.getInstance(context).isQuietNotifications();
    }

    public void refreshState() {
        notificationEnabled = PrefsManager.getInstance(context).isQuietNotifications();
        // Every row depends on the flag, so all of them are rebound.
        notifyDataSetChanged();
    }

    public void setAppList(ArrayList<OptionItem> appList) {
        this.appList = appList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than itemType gets the header layout.
        if (viewType == itemType) {
            View itemview = LayoutInflater.from(context).inflate(R.layout.c9, parent, false);
            RecyclerView.ViewHolder holder = new ViewHolder(itemview);
            return holder;
        } else {
            View itemview = LayoutInflater.from(context).inflate(R.layout.c8, parent, false);
            RecyclerView.ViewHolder holder = new HeadViewHolder(itemview);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof ViewHolder) {
            ViewHolder itemHolder = (ViewHolder) holder;
            // Rows show at 30% opacity while the feature is off.
            itemHolder.content.setAlpha(notificationEnabled ? 1f : 0.3f);
            OptionItem item = appList.get(pos - 1);//减去头部占用的位置
            if (item != null) {
                try {
                    // item.value is the package name; an unknown one falls back to the default
                    // activity icon.
                    PackageInfo packageInfo = packageManager.getPackageInfo(item.value,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                    Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);
                    if (drawable != null) {
                        itemHolder.icon.setImageDrawable(drawable);
                    } else {
                        itemHolder.icon.setImageDrawable(packageManager.getDefaultActivityIcon());
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    itemHolder.icon.setImageDrawable(packageManager.getDefaultActivityIcon());
                }
                itemHolder.name.setText(item.key);
                itemHolder.checkbox.setChecked(item.enabled);
                // The tag is the adapter position, which onClick turns back into a list index.
                itemHolder.content.setTag(pos);
                // A disabled checkbox doesn't stop taps on content; onClick checks
                // notificationEnabled itself.
                itemHolder.checkbox.setEnabled(notificationEnabled);
            }
        } else {
            HeadViewHolder headHolder = (HeadViewHolder) holder;
            // The header reads the preference directly instead of the cached flag.
            headHolder.checkbox.setChecked(PrefsManager.getInstance(context).isQuietNotifications());
            // The state text follows the switch: R.string.cb when it is on and R.string.ax when it
            // is off.
            headHolder.stateText.setText(headHolder.checkbox.isChecked() ? R.string.cb : R.string.ax);
        }
    }

    @Override
    public int getItemCount() {
        return appList == null ? 1 : appList.size() + 1;//用这种方法，增加了最头部的一个item
    }

    private void saveSelection() {
        StringBuffer buffer = new StringBuffer();
        // A null list leaves the buffer empty.
        for (int i = 0; appList != null && i < appList.size(); i++) {
            if (appList.get(i).enabled) {
                // Each enabled name is followed by a comma. For example, enabled a and c give
                // "a,c,".
                buffer.append(appList.get(i).value);
                buffer.append(",");
            }
        }
        String blackString = buffer.toString();
        // With nothing enabled, a single comma is stored, so the saved value is never empty.
        if (blackString.length() == 0) {
            blackString = ",";
        }
        PrefsManager.getInstance(context).setQuietNotificationsBackList(blackString);
    }
}
