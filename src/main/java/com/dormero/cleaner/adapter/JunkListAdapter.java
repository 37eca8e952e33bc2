/*
 * Drives an animated expandable list of three junk categories: cache, system and APK files. They
 * always sit in slots 0, 1 and 2 and carry type codes 0, 1 and 3. The constructor fills the slots
 * with empty named placeholders. updateGroups then swaps in scan results when they have at least
 * as many entries. notifyDataSetChanged removes zero-size entries before refreshing. Group headers
 * show a spinner or the selected size and a three-state select-all box. Children play a staggered
 * entry animation, and after startCleaning the checked ones play an exit animation. Header taps
 * expand or collapse a group, or toggle every entry in it, and then ask JunkClearActivity to
 * refresh its summary.
 */
package com.dormero.cleaner.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dormero.cleaner.App;
import com.dormero.cleaner.activity.JunkClearActivity;
import com.dormero.cleaner.bean.AppInfo;
import com.dormero.cleaner.bean.AppSimpleInfo;
import com.dormero.cleaner.bean.JunkCategory;
import com.dormero.cleaner.bean.JunkGroup;
import com.dormero.cleaner.util.DisplayUtils;
import com.dormero.cleaner.view.AnimatedExpandableListView;
import com.rushos.booster.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JunkListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Always holds exactly three categories in the order cache, system, APK. updateGroups only
     * replaces slots and never adds or removes them.
     */
    private ArrayList<JunkCategory> groups = new ArrayList<JunkCategory>();
    /**
     * While true, headers show a progress bar in place of the size and the select-all box.
     */
    private boolean showLoading = true;
    /**
     * Set only by startCleaning. Nothing in this class sets it back to false, so entry animations
     * stay off from then on.
     */
    private boolean cleaning = false;
    /**
     * These three fields hold the categories most recently passed to updateGroups, even when the
     * shown slot was kept. notifyDataSetChanged prunes these fields, not the slots.
     */
    private JunkCategory cacheGroup = null;
    private JunkCategory systemGroup = null;
    private JunkCategory apkGroup = null;

    private LayoutInflater inflater;
    /**
     * Held weakly so the adapter does not keep the activity alive. Each use checks for null and
     * skips activity-dependent work when it is gone.
     */
    private final WeakReference<JunkClearActivity> activityRef;
    private AnimatedExpandableListView expandableList = null;

    public JunkListAdapter(JunkClearActivity activity, AnimatedExpandableListView expandableListView) {
        activityRef = new WeakReference<JunkClearActivity>(activity);
        expandableList = expandableListView;
        inflater = LayoutInflater.from(activity);
        cacheGroup = new JunkCategory(0);
        cacheGroup.name = activity.getString(R.string.bj);
        groups.add(cacheGroup);

        systemGroup = new JunkCategory(1);
        systemGroup.name = activity.getString(R.string.bh);
        groups.add(systemGroup);
        apkGroup = new JunkCategory(3);
        apkGroup.name = activity.getString(R.string.bi);
        groups.add(apkGroup);
    }

    /**
     * The fields are always overwritten, even with null, but a slot changes only if the new
     * category has at least as many entries as the shown one. Example: if the shown cache has 5
     * entries, a new cache with 4 is ignored. A new cache with 5 is also ignored if its
     * system-cache entry is 10 units against the shown 20.
     */
    public void updateGroups(JunkCategory cacheGroup, JunkCategory systemGroup,
                             JunkCategory apkGroup) {
        this.cacheGroup = cacheGroup;
        this.systemGroup = systemGroup;
        this.apkGroup = apkGroup;
        // A new category replaces the shown one only if it has at least as many entries. For
        // cache, the entry found by findSystemCacheItem must also be at least as large, when both
        // categories have one.
        if (cacheGroup != null && cacheGroup.groups.size() >= groups.get(0).groups.size()) {
            AppSimpleInfo newSystemCache = findSystemCacheItem(cacheGroup);
            AppSimpleInfo shownSystemCache = findSystemCacheItem(groups.get(0));
            // If either category lacks a system-cache entry, the size test is skipped and the
            // entry count alone decides.
            if (newSystemCache == null || shownSystemCache == null || (newSystemCache.size >= shownSystemCache.size)) {
                groups.set(0, cacheGroup);
            }
        }
        if (systemGroup != null && systemGroup.groups.size() >= groups.get(1).groups.size()) {
            groups.set(1, systemGroup);
        }
        if (apkGroup != null && apkGroup.groups.size() >= groups.get(2).groups.size()) {
            groups.set(2, apkGroup);
        }
        notifyDataSetChanged();
    }

    private AppSimpleInfo findSystemCacheItem(JunkCategory category) {
        // Matches on a package name equal to a string resource and returns the first such entry,
        // or null.
        String systemCache = App.getInstance().getString(R.string.bk);
        for (JunkGroup item : category.groups) {
            if (item instanceof AppSimpleInfo && systemCache.equals(((AppSimpleInfo) item).pkgName)) {
                return (AppSimpleInfo)item;
            }
        }
        return null;
    }

    public void notifyDataSetChanged() {
        // Drop empty entries while a group still holds at least two
        for (int i = 0; cacheGroup != null && cacheGroup.groups != null
                && i < cacheGroup.groups.size() && cacheGroup.groups.size() >= 2; i++) {
            // remove(i--) steps back so the entry shifted into index i is checked next. The loop
            // re-checks the size each pass, so sizes [0,0,5] end as [5], but [0,0] ends as [0]
            // because the last entry is always kept.
            if (cacheGroup.groups.get(i).size <= 0) {
                cacheGroup.groups.remove(i--);
            }
        }
        // A null category is skipped, because the condition is evaluated before the loop body.
        for (int i = 0; systemGroup != null && systemGroup.groups != null &&
                i < systemGroup.groups.size() && systemGroup.groups.size() >= 2; i++) {
            if (systemGroup.groups.get(i).size <= 0) {
                systemGroup.groups.remove(i--);
            }
        }
        for (int i = 0; apkGroup != null && apkGroup.groups != null &&
                i < apkGroup.groups.size() && apkGroup.groups.size() >= 2; i++) {
            if (apkGroup.groups.get(i).size <= 0) {
                apkGroup.groups.remove(i--);
            }
        }
        // Pruning runs before every refresh, including those triggered by startCleaning,
        // setShowLoading and select-all taps.
        super.notifyDataSetChanged();
    }

    /**
     * Searches by type code rather than slot, and returns the first match or null.
     */
    public JunkCategory getCacheGroup() {
        for (JunkCategory group : groups) {
            if (group.type == 0) {
                return group;
            }
        }
        return null;
    }

    public JunkCategory getSystemGroup() {
        for (JunkCategory group : groups) {
            if (group.type == 1) {
                return group;
            }
        }
        return null;
    }

    /**
     * The refresh re-binds the children, and that is what starts the exit animation on every
     * checked row.
     */
    public void startCleaning() {
        cleaning = true;
        notifyDataSetChanged();
    }

    public void setShowLoading(boolean show) {
        this.showLoading = show;
        notifyDataSetChanged();
    }

    /**
     * Returns a new list, but the categories in it are shared with the adapter.
     */
    public ArrayList<JunkCategory> getGroups() {
        ArrayList<JunkCategory> clone = new ArrayList<JunkCategory>();
        clone.addAll(groups);
        return clone;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    public JunkCategory getGroupInfo(int groupPosition) {
        return groups.get(groupPosition);
    }

    public JunkGroup getChildInfo(int groupPosition, int childPosition) {

        // A child index at or past the end yields a new empty AppSimpleInfo instead of throwing. A
        // negative index still throws.
        if (groupPosition < groups.size() && childPosition < groups.get(groupPosition).groups.size()) {
            return groups.get(groupPosition).groups.get(childPosition);
        }
        return new AppSimpleInfo();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        Activity activity = activityRef.get();
        GroupHolder holder;
        // A recycled header reuses the GroupHolder stored in its tag, so bindings happen once per
        // inflated view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bu, parent, false);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder)convertView.getTag();
        }

        if (showLoading) {
            holder.tvSize.setVisibility(View.GONE);
            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.mSelectedAll.setVisibility(View.GONE);
        } else {
            holder.tvSize.setVisibility(View.VISIBLE);
            holder.mProgressBar.setVisibility(View.GONE);
            holder.mSelectedAll.setVisibility(View.VISIBLE);
        }
        // onClick reads this tag to know which group the expand layout belongs to.
        holder.mExpandLayout.setTag(groupPosition);

        if (isExpanded) {
            holder.ivArrow.setImageResource(R.drawable.ez);
        } else {
            holder.ivArrow.setImageResource(R.drawable.be);
        }

        JunkCategory group = getGroupInfo(groupPosition);
        holder.tvTitle.setText(group.name);
        if (activity != null) {
            // When the activity is gone, the size text keeps whatever the recycled view last
            // showed.
            holder.tvSize.setText(DisplayUtils.formatSize(activity, group.count));
        }

        holder.mSelectedAll.setTag(groupPosition);
        // Three states. None selected gives an unchecked box with the normal drawable. Some
        // selected, for example 2 of 5, gives a checked box with the partial drawable. All
        // selected gives a checked box with the normal drawable.
        if (group.selectedCount > 0) {
            holder.mSelectedAll.setChecked(true);
            if (group.selectedCount < group.groups.size()) {
                holder.mSelectedAll.setButtonDrawable(R.drawable.ep);
            } else {
                holder.mSelectedAll.setButtonDrawable(R.drawable.bo);
            }
        } else {
            holder.mSelectedAll.setButtonDrawable(R.drawable.bo);
            holder.mSelectedAll.setChecked(false);
        }

        // The bottom line shows under an empty group or a collapsed one, and is hidden only for an
        // expanded group that has entries.
        if (group.groups.size() == 0) {
            holder.mBomLine.setVisibility(View.VISIBLE);
        } else {
            holder.mBomLine.setVisibility(expandableList.isGroupExpanded(groupPosition) ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Activity activity = activityRef.get();
        final ChildHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bs, parent, false);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
            // The entry animation runs only for newly inflated rows and never once cleaning has
            // started. The duration grows by 100 ms per row, so child 3 takes 700 ms and rows
            // appear staggered.
            if (!cleaning && activity != null) {
                Animation ani = AnimationUtils.loadAnimation(activity, R.anim.t);
                ani.setDuration(400 + (100 * childPosition));
                convertView.startAnimation(ani);
            }
        } else {
            holder = (ChildHolder)convertView.getTag();
        }
        int left = 0;
        int top = 0;
        if (activity != null) {
            left = activity.getResources().getDimensionPixelOffset(R.dimen.f2);
            top = activity.getResources().getDimensionPixelOffset(R.dimen.f3);
        }
        // The f2 inset goes on both sides, on the top of the first child and on the bottom of the
        // last. Gaps between children use f3. Both are 0 when the activity is gone.
        convertView.setPadding(left, childPosition == 0 ? left : top, left, isLastChild ? left : top);
        final JunkGroup child = getChildInfo(groupPosition, childPosition);

        // Reset to the default icon and to visible first, because a recycled view still shows the
        // previous row's icon and may have been hidden by its exit animation.
        convertView.setVisibility(View.VISIBLE);
        holder.ivIcon.setImageResource(R.drawable.ew);
        holder.tvTitle.setText(child.title);
        if (activity != null) {
            holder.tvSize.setText(DisplayUtils.formatSize(activity, child.size));
        }
        holder.mSelected.setChecked(child.checked);
        // An icon is used only if it is non-null. Otherwise the default icon set above stays.
        if (child instanceof AppSimpleInfo) {
            if (((AppSimpleInfo)child).icon != null) {
                holder.ivIcon.setImageDrawable(((AppSimpleInfo)child).icon);
            }
        } else if (child instanceof AppInfo) {
            if (((AppInfo)child).icon != null) {
                holder.ivIcon.setImageDrawable(((AppInfo)child).icon);
            }
        }
        // The view ends INVISIBLE rather than GONE, so it still takes its space in the list. The
        // reset to VISIBLE above restores it when the view is recycled.
        if (cleaning && child.checked && activity != null) {
            Animation ani = AnimationUtils.loadAnimation(activity, R.anim.u);
            ani.setDuration(400 + (100 * childPosition));
            final View animatedView = convertView;
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animatedView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            convertView.startAnimation(ani);
        }
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Unlike getChildInfo, an out-of-range group position throws here.
        return groups.get(groupPosition).groups.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupInfo(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildInfo(groupPosition, childPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Nothing extra happens on expand or collapse. GroupHolder.onClick updates the arrow itself.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    /**
     * Binds the title, icon, size and checkbox views of one child row.
     */
    class ChildHolder {
        @BindView(R.id.et)
        TextView tvTitle;
        @BindView(R.id.d3)
        ImageView ivIcon;
        @BindView(R.id.i2)
        TextView tvSize;
        @BindView(R.id.ew)
        CheckBox mSelected;

        public ChildHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The class is not static, so it can reach expandableList, the groups and the activity
     * reference.
     */
    class GroupHolder {
        @BindView(R.id.i5)
        ImageView ivArrow;
        @BindView(R.id.et)
        TextView tvTitle;
        @BindView(R.id.i2)
        TextView tvSize;
        @BindView(R.id.i6)
        CheckBox mSelectedAll;
        @BindView(R.id.da)
        ProgressBar mProgressBar;
        @BindView(R.id.i4)
        LinearLayout mExpandLayout;
        @BindView(R.id.i7)
        View mBomLine;

        public GroupHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick({R.id.i6, R.id.i4})
        public void onClick(View view) {
            // Both clickable views share this handler. Their position comes from the tag set in
            // getGroupView.
            switch (view.getId()) {
                case R.id.i4: {
                    int groupPosition = (Integer)view.getTag();
                    // The arrow is looked up inside the clicked expand layout so it can flip at
                    // once, without waiting for a rebind.
                    ImageView image = (ImageView) view.findViewById(R.id.i5);
                    if(expandableList.isGroupExpanded(groupPosition)) {
                        expandableList.collapseGroupWithAnimation(groupPosition);
                        image.setImageResource(R.drawable.be);
                    } else {
                        expandableList.expandGroupWithAnimation(groupPosition);
                        image.setImageResource(R.drawable.ez);
                    }
                    break;
                }
                case R.id.i6: {
                    int groupPosition = (Integer)view.getTag();
                    JunkCategory group = getGroupInfo(groupPosition);
                    // Any selection clears the whole group, and no selection selects it all. When
                    // selecting, each item's size is added to count, so starting from 0 with sizes
                    // 3 and 5 gives 8. Clearing sets count to 0.
                    if (group.selectedCount > 0) {
                        group.selectedCount = 0;
                    } else {
                        group.selectedCount = group.groups.size();
                    }
                    for (JunkGroup item : group.groups) {
                        item.checked = group.selectedCount == 0 ? false : true;
                        group.count = group.selectedCount == 0 ? 0 : group.count + item.size;
                    }
                    // The refresh redraws the select-all drawable and child checkboxes before the
                    // activity recomputes its summary.
                    notifyDataSetChanged();
                    JunkClearActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.updateSummary(true);
                    }
                    break;
                }
            }
        }
    }

    /**
     * System.gc() only asks the JVM to collect garbage. It does not guarantee a collection runs.
     */
    public void runGc() {
        System.gc();
    }
}
