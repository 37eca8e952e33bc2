/*
 * Shows an estimated remaining battery time in a collapsing toolbar, along with a list of app
 * items delivered through DataCenter. A battery broadcast receiver and the DataCenter listener are
 * registered in onCreate and removed in onDestroy. The capacity and average power the estimate
 * needs are read from PowerProfile in onActivityCreated. Event 7 supplies the list, which becomes
 * a new BatteryAdapter whose checked items getItems exposes.
 */
package com.dormero.cleaner.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.internal.os.PowerProfile;
import com.velbevex.ahmad.widget.CollapsingToolbarLayout;
import com.dormero.cleaner.App;
import com.dormero.cleaner.adapter.BatteryAdapter;
import com.dormero.cleaner.bean.AppItem;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.datacenter.DataCenterListener;
import com.rushos.booster.R;

import java.util.ArrayList;
import java.util.List;

public class BatteryListFragment extends Fragment implements DataCenterListener {
    @BindView(R.id.e9)
    RecyclerView mRecyclerView;
    @BindView(R.id.d_)
    CollapsingToolbarLayout mCollapsingLayout;

    private double batteryCapacity;
    private double averagePower;

    /**
     * Remaining charge is the level percent of capacity, and dividing it by the average power
     * gives hours. For example, level 50 of 3000 gives 1500, and 1500 / 400 is 3.75, shown as 3
     * hours and 45 minutes. Minutes are hidden when they truncate to zero. The isAdded check keeps
     * getString from running on a detached fragment.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED") && isAdded()) {
                int remainningCapatity = (int) (intent.getIntExtra("level", 0) * batteryCapacity / 100.0d);
                float lastHours = (float) (remainningCapatity * 1F / (averagePower * 1.0d));
                int intersecHours = (int) (lastHours);
                int lastMins = (int) (60F * (lastHours - intersecHours));
                mCollapsingLayout.setSubtitle(String.valueOf(intersecHours));
                mCollapsingLayout.setSubTitleUnit(getString(R.string.ch));

                mCollapsingLayout.setSubTitle2(lastMins > 0 ? " " + String.valueOf(lastMins) : "");
                mCollapsingLayout.setSubTitle2Unit(lastMins > 0 ? getString(R.string.cj) : "");
            }
        }
    };
    private IntentFilter intentFilter = null;
    private BatteryAdapter adapter = null;


    public static BatteryListFragment newInstance() {
        return new BatteryListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        getActivity().registerReceiver(batteryReceiver, intentFilter);
        DataCenter.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(batteryReceiver);
        DataCenter.unregister(this);
    }

    /**
     * Null until the first event 7 has created an adapter.
     */
    public ArrayList<AppItem> getItems() {
        return adapter != null ? adapter.getCheckedItems() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ag, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Screen, CPU and Wi-Fi draw are summed as the average load. If the profile gives no
        // positive total, 90 is used so the divisor in the estimate stays positive.
        PowerProfile powerProfile = new PowerProfile(getActivity());
        batteryCapacity = powerProfile.getBatteryCapacity();
        averagePower = powerProfile.getAveragePower("screen.on") + powerProfile.getAveragePower("cpu.active");
        averagePower += powerProfile.getAveragePower("wifi.on");
        if (averagePower <= 0) {
            averagePower = 90.0d;
        }

        // Unit labels are drawn at half the size of the ae dimension.
        mCollapsingLayout.setUnitTextSize(getResources().getDimension(R.dimen.ae) / 2.0f);
        mCollapsingLayout.setMessageTitle("     " + getString(R.string.cf));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
    }

    /**
     * Event 7 carries a List of AppItem in data. Each such event replaces the adapter, and with it
     * the checked state that getItems reports.
     */
    @Override
    public void onEvent(int event, long arg, Object data) {
        switch (event) {
            case 7:
                List<AppItem> items = (List<AppItem>) data;
                adapter = new BatteryAdapter(App.getInstance(), items);
                mRecyclerView.setAdapter(adapter);
                break;
        }
    }
}
