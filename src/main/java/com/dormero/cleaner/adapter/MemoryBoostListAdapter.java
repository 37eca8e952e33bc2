/*
 * Feeds an ExpandableListView on the memory boost screen with two groups. The memory group (type
 * 1) holds one status item, and the app group (type 0) is replaced by callers through
 * replaceGroup. Group headers show a tri-state select-all checkbox for the app group only. Each
 * child is drawn either as the status row or as an app row. The status row also hosts a banner ad
 * once the ad manager delivers one; the app row shows an icon, runtime, size and checked state.
 * Select-all clicks toggle every item and then ask the activity to update its header. The activity
 * is held through a WeakReference, so each use checks it for null.
 */
package com.dormero.cleaner.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.mopub.mobileads.MoPubView;
import com.dormero.cleaner.activity.MemoryBoostActivity;
import com.dormero.cleaner.bean.AppCategory;
import com.dormero.cleaner.bean.AppItem2;
import com.dormero.cleaner.manager.AdManager;
import com.dormero.cleaner.util.Const;
import com.dormero.cleaner.util.DisplayUtils;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MemoryBoostListAdapter extends BaseExpandableListAdapter {

    /**
     * Each access calls get() and handles null, because the activity may already have been
     * collected.
     */
    private final WeakReference<MemoryBoostActivity> activityRef;
    private LayoutInflater inflater;
    private ArrayList<AppCategory> groups = new ArrayList<>();
    /**
     * When true, the app group's header hides its checkbox and count. It starts true, and
     * setHideGroupCheck changes it and redraws.
     */
    private boolean hideGroupCheck = true;
    /**
     * Holds either a MoPubView or an InneractiveAdSpot, whichever the ad manager returns; it stays
     * null until the callback fires.
     */
    private Object adView;
    /**
     * Comes from the CPU temperature preference: 0 selects unit string db for the status row, and
     * any other value selects dc.
     */
    private int displayMode;

    public MemoryBoostListAdapter(MemoryBoostActivity activity) {
        activityRef = new WeakReference<>(activity);
        inflater = LayoutInflater.from(activity);
        displayMode = PrefsManager.getInstance(activity).getCpuTempType();

        // Group order is fixed at construction: index 0 is the memory group and index 1 is the app
        // group, which replaceGroup relies on.
        AppCategory memoryCategory = new AppCategory();
        memoryCategory.type = 1;
        memoryCategory.title = activity.getString(R.string.dq);
        ArrayList<AppItem2> items = new ArrayList<>();
        // The list assigned two lines below replaces whatever list createMemoryItem added to, so
        // the memory group ends up holding exactly this one item.
        AppItem2 item = createMemoryItem(memoryCategory, activity);
        items.add(item);
        memoryCategory.items = items;
        groups.add(memoryCategory);

        AppCategory appCategory = new AppCategory();
        appCategory.type = 0;
        appCategory.title = activity.getString(R.string.dr);
        groups.add(appCategory);

        // The callback stores whichever ad object arrives and redraws, so getMemoryChildView can
        // place the ad in the status row.
        AdManager.getInstance().loadBannerAd(activity, "YOUR_MOPUB_AD_UNIT_ID",
                "YOUR_INNERACTIVE_SPOT_ID", new AdManager.AdCallback() {
            @Override
            public void onResult(Object ad) {
                adView = ad;
                notifyDataSetChanged();
            }
        });
    }

    private AppItem2 createMemoryItem(AppCategory category, Activity activity) {
        AppItem2 item = new AppItem2();
        item.type = 1;
        item.packageName = activity.getString(R.string.b5);
        // Starting value, shown until setMemoryProgress replaces it; getMemoryChildView treats it
        // as a temperature reading.
        item.count = 35;
        category.items.add(item);
        return item;
    }

    public void replaceGroup(AppCategory category) {
        // Overwrites index 1, the app group slot set up in the constructor. The new category's
        // type decides whether getAppGroup finds it afterwards.
        groups.set(1, category);
    }

    /**
     * Updates only the first type-1 item and does not notify, so the caller must trigger a redraw.
     * It changes nothing once the activity has been collected.
     */
    public void setMemoryProgress(int progress) {
        for (AppItem2 item : getMemoryGroup().items) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (item.type == 1) {
                item.count = progress;
                break;
            }
        }
    }

    public void setHideGroupCheck(boolean hide) {
        hideGroupCheck = hide;
        notifyDataSetChanged();
    }

    public AppCategory getMemoryGroup() {
        for (AppCategory category : groups) {
            if (category.type == 1) {
                return category;
            }
        }
        return null;
    }

    public AppCategory getAppGroup() {
        for (AppCategory category : groups) {
            if (category.type == 0) {
                return category;
            }
        }
        return null;
    }

    /**
     * Searches like getAppGroup, with an explicit empty check first; both return null when there
     * is no type-0 group.
     */
    public AppCategory findAppGroup() {
        if (groups == null || groups.size() <= 0) {
            return null;
        }
        for (AppCategory group : groups) {
            if (group.type == 0) {
                return group;
            }
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        AppCategory group = groups.get(groupPosition);
        return group.items.size();
    }

    @Override
    public AppCategory getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public AppItem2 getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupHolder vh;
        // Standard convertView reuse: a new row creates its holder and stores it in the tag, and a
        // recycled row reads the holder back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bv, parent, false);
            vh = new GroupHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (GroupHolder) convertView.getTag();
        }
        AppCategory group = getGroup(groupPosition);
        vh.tvTitle.setText(group.title);
        if (group.type == 0) {
            if (hideGroupCheck) {
                vh.mSelectedAll.setVisibility(View.GONE);
                vh.tvChildCount.setVisibility(View.GONE);
            } else {
                vh.mSelectedAll.setVisibility(View.VISIBLE);
                vh.tvChildCount.setVisibility(View.VISIBLE);
            }
            vh.tvChildCount.setText(String.valueOf(group.items.size()));
            // The position tag lets GroupHolder.onClick find its group without keeping a reference
            // to it.
            vh.mSelectedAll.setTag(groupPosition);
            // group.count is the number of checked items. If 3 of 5 are checked, the box is
            // checked with drawable ep; 5 of 5 gives a checked box with bo; 0 gives an unchecked
            // box with bo.
            if (group.count > 0) {
                vh.mSelectedAll.setChecked(true);
                if (group.count < group.items.size()) {
                    vh.mSelectedAll.setButtonDrawable(R.drawable.ep);
                } else {
                    vh.mSelectedAll.setButtonDrawable(R.drawable.bo);
                }
            } else {
                vh.mSelectedAll.setButtonDrawable(R.drawable.bo);
                vh.mSelectedAll.setChecked(false);
            }
        } else {
            // The memory group never shows select-all controls.
            vh.mSelectedAll.setVisibility(View.GONE);
            vh.tvChildCount.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getChildTypeCount() {
        // Two child view types keep convertView recycling from handing a status row to the app-row
        // code or the other way round.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        AppItem2 item = getChild(groupPosition, childPosition);
        // Any item type other than 1 is drawn as an app row.
        return item.type == 1 ? 1 : 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        int childType = getChildType(groupPosition, childPosition);
        if (childType == 1) {
            return getMemoryChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        } else {
            return getAppChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }
    }

    private View getMemoryChildView(int groupPosition, int childPosition, boolean isLastChild,
                                    View convertView, ViewGroup parent) {
        Activity activity = activityRef.get();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.br, parent, false);
            // The listener is attached only when the row is first inflated, and it reads the weak
            // reference again at click time.
            convertView.findViewById(R.id.i1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemoryBoostActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.startCooldown();
                    }
                }
            });
        }
        AppItem2 item = getChild(groupPosition, childPosition);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.et);
        tvTitle.setText(item.packageName);
        TextView tvProgress = (TextView) convertView.findViewById(R.id.i0);
        String progress = null;
        // With displayMode 0 and count 35, the text is "35" followed by string db; otherwise dc is
        // appended. It stays null, and shows no text, if the activity is gone.
        if (activity != null) {
            progress = displayMode == 0 ? item.count + activity.getString(R.string.db) :
                    item.count + activity.getString(R.string.dc);
        }
        // Replaces the packageName title with a status string picked by temperature style: b5 for
        // FINE, b4 for HIGH, and b3 for anything else.
        if (activity != null) {
            if (DisplayUtils.getCpuTempStyle(activity, item.count) == Const.CpuTempStyle.FINE) {
                tvTitle.setText(R.string.b5);
            } else if (DisplayUtils.getCpuTempStyle(activity, item.count) == Const.CpuTempStyle.HIGH) {
                tvTitle.setText(R.string.b4);
            } else {
                tvTitle.setText(R.string.b3);
            }
        }
        FrameLayout layout = (FrameLayout) convertView.findViewById(R.id.d0);
        // The ad is added only to an empty container, so rebinding a recycled row never adds it
        // twice.
        if (adView != null && layout.getChildCount() == 0) {
            if (adView instanceof MoPubView) {
                MoPubView moPubView = (MoPubView) adView;
                // A view can have only one parent, so the banner is detached from any earlier
                // container before being added here.
                if (moPubView.getParent() != null) {
                    ((ViewGroup) moPubView.getParent()).removeView(moPubView);
                }
                layout.addView(moPubView);
            } else if (adView instanceof InneractiveAdSpot) {
                InneractiveAdSpot adSpot = (InneractiveAdSpot) adView;
                // An Inneractive spot is shown by binding its selected unit controller into the
                // container instead of adding a view directly.
                InneractiveAdViewUnitController controller = (InneractiveAdViewUnitController)
                        adSpot.getSelectedUnitController();
                controller.bindView(layout);
            }
        }
        tvProgress.setText(progress);
        return convertView;
    }

    private View getAppChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder vh;
        Activity activity = activityRef.get();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bt, parent, false);
            vh = new ChildHolder(convertView);
            convertView.setTag(vh);
            if (activity != null) {
                // The entry animation plays only on fresh inflation. Each position adds 100 ms, so
                // child 3 runs 300 ms longer than child 0.
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.t);
                animation.setDuration(animation.getDuration() + childPosition * 100);
                convertView.startAnimation(animation);
            }
        } else {
            vh = (ChildHolder) convertView.getTag();
        }
        AppItem2 item = getChild(groupPosition, childPosition);
        vh.ivIcon.setImageDrawable(item.icon);
        vh.tvTitle.setText(item.packageName);
        if (activity != null) {
            vh.tvRuntime.setText(DisplayUtils.formatRuntime(activity, item.lastModified));
            // A lastModified value of 0 hides the runtime text entirely.
            vh.tvRuntime.setVisibility(item.lastModified == 0 ? View.GONE : View.VISIBLE);
            vh.tvSize.setText(DisplayUtils.formatSize(activity, item.size));
        }
        vh.mSelected.setChecked(item.checked);
        // Unchecked rows are dimmed to 60% opacity, and checked rows are fully opaque.
        vh.mLeftLayout.setAlpha(item.checked ? 1f : 0.6f);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    class GroupHolder {

        @BindView(R.id.et)
        TextView tvTitle;

        @BindView(R.id.i8)
        TextView tvChildCount;

        @BindView(R.id.i6)
        CheckBox mSelectedAll;

        public GroupHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.i6)
        public void onClick(View view) {
            final MemoryBoostActivity activity = activityRef.get();
            switch (view.getId()) {
                case R.id.i6: {
                    // The tag is the group position that getGroupView stored on this checkbox.
                    int groupPosition = (Integer) view.getTag();
                    AppCategory group = getGroup(groupPosition);
                    // Any checked items clear all of them, and none checked selects all of them.
                    // With 2 of 5 checked, count becomes 0 and every item is unchecked.
                    if (group.count > 0) {
                        group.count = 0;
                    } else {
                        group.count = group.items.size();
                    }
                    for (AppItem2 item : group.items) {
                        item.checked = group.count != 0;
                    }
                    // Redraw first, so headers and rows reflect the new checked states before the
                    // activity updates its header.
                    MemoryBoostListAdapter.this.notifyDataSetChanged();
                    if (activity != null) {
                        activity.updateHeader();
                    }
                    break;
                }
            }
        }
    }

    class ChildHolder {

        @BindView(R.id.d3)
        ImageView ivIcon;

        @BindView(R.id.et)
        TextView tvTitle;

        @BindView(R.id.eu)
        TextView tvRuntime;

        @BindView(R.id.i3)
        TextView tvSize;

        @BindView(R.id.ew)
        CheckBox mSelected;

        @BindView(R.id.es)
        LinearLayout mLeftLayout;

        public ChildHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
