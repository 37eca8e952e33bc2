/*
 * Shows captured notifications as RecyclerView rows that the user can open or swipe away. Each row
 * is bound from the NotificationInfo at its position, and that position is stored as a view tag so
 * a click can find the entry again. Tapping the content removes the entry from both this list and
 * NotificationMonitorService at the same index. It then fires event 21 and the
 * "delete.notification.action" broadcast, and sends the notification's content intent. A dismiss
 * plays an explosion on the row and removes it the same way; when it is the last row, the removal
 * is delayed. Because the two lists are cut by index, they must hold entries in the same order.
 */
package com.dormero.cleaner.adapter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dormero.cleaner.bean.NotificationInfo;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.service.NotificationMonitorService;
import com.dormero.cleaner.view.ItemTouch.ItemTouchHelperAdapter;
import com.dormero.cleaner.view.ItemTouch.ItemTouchHelperViewHolder;
import com.rushos.booster.R;

import explosionfield.ExplosionField;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Held by reference; setNotifications swaps it without notifying, so the caller must refresh
     * the view afterwards.
     */
    private ArrayList<NotificationInfo> notifications;
    private Context context;
    private PackageManager packageManager;
    private ExplosionField explosionField;
    /**
     * Used only in onItemDismiss to find the on-screen row for a position.
     */
    private RecyclerView recyclerView = null;
    /**
     * Runs removeRunnable later, on the thread that created the adapter.
     */
    private Handler handler = new Handler();

    class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        @BindView(R.id.icon)
        ImageView icon;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.hy)
        TextView content;

        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.h4)
        LinearLayout content_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }

        @OnClick(R.id.hy)
        public void onClick(View view) {
            // The tag was set in bindNotification, and every removal path rebinds the rows that
            // shift, so it matches the current list index.
            int position = (int) view.getTag();
            NotificationInfo info = notifications.get(position);
            StatusBarNotification sbn = info.getSbn();
            // An entry without a StatusBarNotification is left in place, and nothing is opened.
            if (sbn != null) {
                notifications.remove(position);
                // Removes the same index from the service's list so the two lists stay aligned.
                NotificationMonitorService.removeNotificationAt(position);

                // A full refresh rebinds every row, which rewrites the position tags after the
                // shift.
                notifyDataSetChanged();
                DataCenter.sendEvent(21, 0, null);
                context.sendBroadcast(new Intent("delete.notification.action"));
                // The entry is already removed before the intent is sent, so a cancelled
                // PendingIntent only skips the jump.
                try {
                    //执行 Notification 的跳转
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (sbn.getNotification() != null) {
                            if (sbn.getNotification().contentIntent != null) {
                                sbn.getNotification().contentIntent.send();
                            }
                        }
                    }
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always removes index 0. It is posted only when a single row is left, so index 0 is that row
     * whatever position was dismissed.
     */
    private Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            removeNotification(0);
        }
    };

    public NotificationAdapter(ArrayList<NotificationInfo> notifications, Activity context, RecyclerView recyclerView) {
        this.notifications = notifications;
        // Only the application context is kept, and the Activity is used just for the package
        // manager and the explosion field.
        this.context = context.getApplicationContext();
        packageManager = context.getPackageManager();
        explosionField = ExplosionField.a(new WeakReference<Activity>(context).get());
        this.recyclerView = recyclerView;
    }

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        bindNotification(holder, pos);
    }

    public void setNotifications(ArrayList<NotificationInfo> notifications) {
        this.notifications = notifications;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemview = LayoutInflater.from(context).inflate(R.layout.c6, parent, false);
        ViewHolder holder = new ViewHolder(itemview);
        return holder;
    }

    public void bindNotification(ViewHolder holder, int pos) {
        // A null entry skips binding, so a recycled row keeps whatever it showed before.
        NotificationInfo info = notifications.get(pos);
        if (info != null) {
            try {
                // The tag holds the package name. GET_UNINSTALLED_PACKAGES also matches apps
                // removed with their data kept, and an unknown package falls back to the default
                // activity icon.
                PackageInfo packageInfo = packageManager.getPackageInfo(info.getTag(),
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);
                if (drawable != null) {
                    holder.icon.setImageDrawable(drawable);
                } else {
                    holder.icon.setImageDrawable(packageManager.getDefaultActivityIcon());
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                holder.icon.setImageDrawable(packageManager.getDefaultActivityIcon());
            }
            holder.title.setText(info.getTitle());
            holder.title.setSelected(true);
            holder.content.setText(info.getContent());
            holder.content.setSelected(true);
            holder.time.setText(info.getSubText());
            holder.content_layout.setTag(pos);
            // The content view carries the tag read by onClick.
            holder.content.setTag(pos);
            // A recycled row may still be hidden by an earlier burst.
            holder.itemView.setVisibility(View.VISIBLE);
            // Null or empty content hides the text line, so only the title and time show.
            if (info.getContent() == null || info.getContent().length() == 0)
                holder.content.setVisibility(View.GONE);
            else holder.content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false refuses every drag-to-move.
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
        if (getItemCount() == 0) {
            return;
        }
        // This is null when the row is off screen; the entry is still removed, just without the
        // animation.
        RecyclerView.ViewHolder row = recyclerView.findViewHolderForAdapterPosition(position);
        if (row != null) {
            try {
                explosionField.a(row.itemView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With one row left, removal waits 400 ms so the burst can play on a row that still
        // exists.
        if (getItemCount() == 1) {//延迟删除
            handler.postDelayed(removeRunnable, 400);
        } else removeNotification(position);
    }

    private void removeNotification(int position) {
        // This holds only when position < size. For example, with 3 entries, position 3 does
        // nothing.
        if (notifications.size() >= position + 1) {
            notifications.remove(position);
            // This row is animated out and the rows below are rebound with their new position tags.
            notifyItemRemoved(position);
            // The count is the number of rows after the removed one. For example, 5 entries with
            // index 1 removed leaves 4, so positions 1 to 3 (count 3) are rebound.
            notifyItemRangeChanged(position, notifications.size() - position);
            NotificationMonitorService.removeNotificationAt(position);
            DataCenter.sendEvent(21, 0, null);
            context.sendBroadcast(new Intent("delete.notification.action"));
        }
    }
}
