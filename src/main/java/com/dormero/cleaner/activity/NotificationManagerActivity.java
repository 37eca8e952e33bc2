/*
 * Shows the notifications held by NotificationMonitorService and clears them all on request. The
 * activity keeps a copy of the service's list in a RecyclerView with a swipe helper attached. It
 * refreshes that copy on DataCenter event 20 when the user is not touching the list, and switches
 * between the list and an empty message. The clean-all button starts checkRunnable, which
 * dismisses the first item every 400 ms until the service list is empty and then opens the result
 * screen; onPause cancels that loop. onResume sends the user to the main screen whenever quieting
 * is switched off.
 */
package com.dormero.cleaner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.adapter.NotificationAdapter;
import com.dormero.cleaner.bean.NotificationInfo;
import com.dormero.cleaner.datacenter.DataCenterListener;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.fragment.GuideDialog;
import com.dormero.cleaner.manager.AdManager;
import com.dormero.cleaner.manager.NotificationHelper;
import com.dormero.cleaner.service.NotificationMonitorService;
import com.dormero.cleaner.util.PrefsManager;
import com.dormero.cleaner.view.ItemTouch.NotificationItemTouchHelperCallback;
import com.rushos.booster.R;

import java.util.ArrayList;

public class NotificationManagerActivity extends BaseActivity implements DataCenterListener {

    @BindView(R.id.e9)
    RecyclerView mRecyclerView;
    @BindView(R.id.e_)
    Button mCleanAllBtn;
    @BindView(R.id.ea)
    TextView mNoNotificationText;
    @BindView(R.id.e8)
    LinearLayout mDataLayout;
    /**
     * Taken from the launch extra; decides whether leaving this screen also opens the main screen.
     */
    private boolean canBackHome;
    private NotificationAdapter adapter;
    private ArrayList<NotificationInfo> notifications;
    /**
     * Set while a finger is down on the list, so event 20 does not swap the data in the middle of
     * a swipe.
     */
    private boolean userTouching = false;
    private ItemTouchHelper itemTouchHelper;
    private Handler handler = new Handler();
    private final int delayMillis = 400;
    /**
     * Number of items when the clean-all loop began, passed to the result screen.
     */
    private int cleanedCount = 0;
    /**
     * True from a clean-all tap until the next onPause.
     */
    private boolean cleaning = false;
    /**
     * One step of the clean-all loop. It reschedules itself as long as the service's list still
     * has items, so the loop ends only when that list, not the adapter, reaches zero.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (NotificationMonitorService.notificationList.size() > 0 && adapter != null) {
                adapter.onItemDismiss(0);
            }
            updateEmptyState();
            if (NotificationMonitorService.notificationList.size() > 0) {
                handler.postDelayed(checkRunnable, delayMillis);
            } else {
                // Defaults to true when the extra is missing. For example, with 5 items at the
                // start, the result screen gets 4, the text "5" and this flag.
                boolean canback = true;
                if (getIntent().hasExtra("canbackhome")) {
                    canback = getIntent().getBooleanExtra("canbackhome", false);
                }
                BoostResultActivity.start(NotificationManagerActivity.this,
                        4, String.valueOf(cleanedCount), canback);
            }
        }
    };

    /**
     * Without listener access the intent clears the task and starts a new one, so this screen
     * becomes the task's only activity.
     */
    public static void start(Context context, boolean canBackHome) {
        Intent intent = new Intent(context, NotificationManagerActivity.class);
        if (!NotificationMonitorService.isListenerEnabled(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("canbackhome", canBackHome);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance(this).trackViewOpen("NotificationManagerView");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With quieting off, the shared list is cleared, the main screen opens and the return
        // skips the guide dialog.
        if (!PrefsManager.getInstance(this).isQuietNotifications()) {
            NotificationMonitorService.notificationList.clear();
            MainActivity.start(this);
            finish();
            return;
        }
        // The delete guide is shown only when there are items and the preference still asks for
        // it; dismissDeleteGuide is called right after.
        if (adapter != null && adapter.getItemCount() > 0 && PrefsManager.getInstance(this).isDeleteGuide()) {
            new GuideDialog().show(getSupportFragmentManager(), "GuideDialog");
            PrefsManager.getInstance(this).dismissDeleteGuide();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataCenter.register(this);
        // Defaults to true when launched without the extra.
        canBackHome = getIntent().getBooleanExtra("canbackhome", true);
        setContentView(R.layout.a_);
        Toolbar toolbar = (Toolbar) findViewById(R.id.cq);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        // The adapter gets its own copy, so changes in the service's list reach the screen only
        // through the event 20 reload. Any failure to copy falls back to an empty list.
        try {
            notifications = (ArrayList<NotificationInfo>) NotificationMonitorService.notificationList.clone();
        } catch (Exception e) {
            notifications = new ArrayList<>();
        }
        adapter = new NotificationAdapter(notifications, this, mRecyclerView);
        mRecyclerView.setAdapter(adapter);
        ItemTouchHelper.Callback callback = new NotificationItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        // Chooses between the list and the empty message for the starting data.
        updateEmptyState();
        // Returns false so the RecyclerView and the swipe helper still receive every touch event;
        // this listener only records whether a finger is down.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        userTouching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        userTouching = false;
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.d, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataCenter.unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (canBackHome) {
                    MainActivity.start(this);
                }
                finish();
                return true;
            // Opens NotificationSetActivity, then the item still goes on to the superclass's
            // handler.
            case R.id.jz:
                NotificationSetActivity.start(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When allowed, opens the main screen before the normal back handling closes this one.
        if (canBackHome) {
            MainActivity.start(getApplicationContext());
        }
        super.onBackPressed();
    }

    @Override
    public void onEvent(int event, long arg, Object bean) {
        switch (event) {
            case 20:
                // Reloads only when no finger is on the list and the service's list differs; the
                // empty state is updated either way.
                if (!userTouching && hasNotificationsChanged()) {
                    try {
                        notifications = (ArrayList<NotificationInfo>) NotificationMonitorService.notificationList.clone();
                    } catch (Exception e) {
                        notifications = new ArrayList<>();
                    }
                    if (adapter != null && !userTouching) {
                        adapter.setNotifications(notifications);
                        adapter.notifyDataSetChanged();
                    }
                }
                updateEmptyState();
                break;
            case 21:
                updateEmptyState();
                break;
        }
    }

    /**
     * Compares the local copy with the service's list, first by size and then tag by tag at each
     * index, ignoring case. A null or empty copy always counts as changed, so an empty screen
     * reloads on every event 20. For example, tags a, B against A, b match, while a null local tag
     * or a different size counts as changed.
     */
    private boolean hasNotificationsChanged() {
        boolean changed = false;
        if (notifications == null || notifications.size() == 0) {
            changed = true;
        } else if (notifications.size() != NotificationMonitorService.notificationList.size()) {
            changed = true;
        } else {
            for (int i = 0; i < notifications.size(); i++) {
                String tag = notifications.get(i).getTag();
                if (tag == null || !tag.equalsIgnoreCase(
                        NotificationMonitorService.notificationList.get(i).getTag())) {
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the pending loop step and clears cleaning, so a later tap starts a fresh loop with
        // a fresh count.
        handler.removeCallbacks(checkRunnable);
        cleaning = false;
    }

    @OnClick(R.id.e_)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.e_:
                // A tap while the loop runs is ignored, so only one loop removes items.
                if (cleaning) {
                    break;
                }
                cleaning = true;
                EventTracker.getInstance(this).trackButtonClick("BtnNotificationCleanerAll");
                AdManager.getInstance().loadFloatingNativeAd(getApplicationContext(),
                        "YOUR_PLACEMENT_ID");
                // The count is taken before the first dismissal.
                cleanedCount = adapter.getItemCount();
                // The first step runs right away on the main thread, and later steps follow every
                // 400 ms.
                handler.post(checkRunnable);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the adapter's count, so it reflects what the screen holds rather than the service's
     * list. At zero it also cancels the monitor notification.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            mDataLayout.setVisibility(View.GONE);
            NotificationHelper.getInstance(this).cancelMonitorNotification();
            mNoNotificationText.setVisibility(View.VISIBLE);
        } else {
            mDataLayout.setVisibility(View.VISIBLE);
            mNoNotificationText.setVisibility(View.GONE);
        }
    }
}
