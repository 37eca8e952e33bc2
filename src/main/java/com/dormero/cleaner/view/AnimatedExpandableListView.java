/*
 * Animates expanding and collapsing of an ExpandableListView group by having the adapter put one
 * placeholder row in place of the group's children and growing or shrinking that row's height. The
 * list's expand and collapse methods mark a group as animating in the adapter's per-group state,
 * then make the list rebuild its rows. While a group animates, the adapter reports fewer children
 * and hands out the placeholder, which measures and draws the real child views itself. When the
 * height animation ends, the adapter clears the flag and rebuilds; a collapse closes the group in
 * the list only then.
 */
package com.dormero.cleaner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class AnimatedExpandableListView extends CompatExpandListView {

    /**
     * Per-group animation state kept by the adapter; height is -1 while no animated height is
     * recorded, and dummyStartIndex is the first child drawn by the placeholder.
     */
    private static class GroupInfo {
        boolean animating = false;
        boolean expanding = false;
        int dummyStartIndex;
        int height = -1;
    }
    private static final String TAG = AnimatedExpandableListAdapter.class.getSimpleName();
    /**
     * Set only by setAdapter, and read by both animated methods, so an adapter must be set before
     * they are called.
     */
    private AnimatedExpandableListAdapter adapter;


    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Rejects any adapter that is not an AnimatedExpandableListAdapter with ClassCastException,
     * though only after the superclass has received it.
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedExpandableListAdapter) {
            this.adapter = (AnimatedExpandableListAdapter)adapter;
            // Gives the adapter this list, whose animation duration it reads when starting each
            // height animation.
            this.adapter.setListView(this);
        } else {
            throw new ClassCastException(adapter.toString()
                    + " must implement AnimatedExpandableListAdapter");
        }
    }

    /**
     * Returns what the list's expandGroup returns. For the last group on Ice Cream Sandwich or
     * later it uses the platform's expandGroup variant with the animate flag and no placeholder.
     * Otherwise it finds the group row among the attached child views. If the group is above the
     * first visible row, or its row is attached with a bottom at or past the list's bottom edge,
     * it clears any stored height and expands at once. Every other case, including a group with no
     * flat position, goes through the placeholder animation.
     */
    @SuppressLint("NewApi")
    public boolean expandGroupWithAnimation(int groupPos){
        if (groupPos == adapter.getGroupCount()-1
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return expandGroup(groupPos, true);
        }else {
            int groupFlatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
            if (groupFlatPos != -1) {
                int first = getFirstVisiblePosition();
                // Index into the attached child views, e.g. flat position 12 with first visible
                // position 9 gives 3.
                int lastItemIndex = groupFlatPos - first;
                // Group sits above the list or at the bottom edge: expand without animating
                if(lastItemIndex < 0 || lastItemIndex < getChildCount()
                        && getChildAt(lastItemIndex).getBottom() >= getBottom()) {
                    adapter.resetGroupHeight(groupPos);
                    return expandGroup(groupPos);
                }
            }
            // Start index 0 puts every child into the placeholder, which grows from zero height
            // when the list next asks for the rows.
            adapter.prepareExpand(groupPos, 0);
            return expandGroup(groupPos);
        }

    }

    /**
     * Returns isGroupExpanded, which is still true after an animated start because the group is
     * only collapsed in the list when the shrink animation ends; the immediate paths return
     * collapseGroup's result.
     */
    public boolean collapseGroupWithAnimation(int groupPos){
        int groupFlatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        if (groupFlatPos != -1) {
            int lastItemIndex = groupFlatPos - getFirstVisiblePosition();
            // The group row is not among the attached views, so nothing on screen would shrink.
            if(lastItemIndex < 0 || lastItemIndex >= getChildCount()){
                return collapseGroup(groupPos);
            }
            // A group row already reaching the list's bottom edge leaves none of its children in
            // view, so it collapses without animating.
            if(getChildAt(lastItemIndex).getBottom() >= getBottom()){
                return collapseGroup(groupPos);
            }
        }
        // If the first visible row is a child of this group, the placeholder starts at that child,
        // e.g. child 3 of the group gives start index 3; otherwise it starts at 0.
        int childIndex = 0;
        long firstChildPos = getExpandableListPosition(getFirstVisiblePosition());
        int firstGroup = getPackedPositionGroup(firstChildPos);
        int firstChild = getPackedPositionChild(firstChildPos);
        if (firstChild != -1 && firstGroup == groupPos) {
            childIndex = firstChild;
        }
        adapter.prepareCollapse(groupPos, childIndex);
        // The rebuild makes the list request the placeholder row, which is where the collapse
        // animation starts.
        adapter.notifyDataSetChanged();
        return isGroupExpanded(groupPos);
    }

    /**
     * Animates a view's layout height linearly from startHeight to endHeight and copies each step
     * into GroupInfo.height, so a collapse begun during an expand starts from the height reached.
     */
    private static class HeightAnimation extends Animation {
        private int startHeight;
        private int heightDelta;
        private GroupInfo groupInfo;
        private View view;

        /**
         * Applies the start height at once so the view does not show its previous height before
         * the first frame.
         */
        private HeightAnimation(View v, int startHeight, int endHeight, GroupInfo groupInfo) {
            this.startHeight = startHeight;
            this.heightDelta = endHeight - startHeight;
            this.view = v;
            this.groupInfo = groupInfo;
            v.getLayoutParams().height = startHeight;
            v.requestLayout();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (interpolatedTime < 1.0f) {
                // E.g. start 0, end 400 and interpolated time 0.25 give 100; the cast truncates
                // toward zero.
                int newHeight = startHeight + (int) (heightDelta * interpolatedTime);
                view.getLayoutParams().height = newHeight;
                groupInfo.height = newHeight;
				view.requestLayout();
			} else {
                // The final frame sets the exact end height rather than a truncated product.
                int newHeight = startHeight + heightDelta;
                view.getLayoutParams().height = newHeight;
                groupInfo.height = newHeight;
                view.requestLayout();
			}
		}
	}

    /**
     * Placeholder row that holds already measured child views and draws them stacked, with the
     * list's divider, while its own height is animated.
     */
    private static class DummyView extends View {

        private int height;
        private int width;
        private Drawable drawable;
        private List<View> views = new ArrayList<>();

        public DummyView(Context context) {
            super(context);
        }

        /**
         * A null drawable leaves the earlier divider and its sizes in place.
         */
        public void setDivider(Drawable drawable, int width, int height) {
            if(drawable != null){
                this.drawable = drawable;
                this.width = width;
                this.height = height;
                drawable.setBounds(0, 0, width, height);
            }
        }

        /**
         * Lays the child out at this view's current width and the child's measured height, so the
         * child must be measured first.
         */
        public void addView(View view) {
            view.layout(0, 0, getWidth(), view.getMeasuredHeight());
            views.add(view);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int count = views.size();
            for (int i = 0; i < count; i++) {
                View view = views.get(i);
                view.layout(left, top, left+view.getMeasuredWidth(), top+view.getMeasuredHeight());
            }
        }

        public void clearViews() {
            views.clear();
        }

        /**
         * Draws each child clipped to its measured height, then moves the canvas down by that
         * height plus the divider height when a divider is set; the outer save and restore keep
         * those moves from reaching later drawing.
         */
        @Override
        public void dispatchDraw(Canvas canvas) {
            canvas.save();
            if (drawable != null) {
                drawable.setBounds(0, 0, width, height);
            }
            int count = views.size();
            for (int i = 0; i < count; i++) {
                View view = views.get(i);
                canvas.save();
                canvas.clipRect(0, 0, getWidth(), view.getMeasuredHeight());
                view.draw(canvas);
                canvas.restore();

                if (drawable != null) {
                    drawable.draw(canvas);
                    canvas.translate(0, height);
                }
                canvas.translate(0, view.getMeasuredHeight());
            }
            canvas.restore();
        }
    }

    /**
     * Base adapter that hides the placeholder handling: subclasses supply real children through
     * getRealChildrenCount and getRealChildView, and optional view types through getRealChildType
     * and getRealChildTypeCount, while the final child methods switch to the placeholder for any
     * group marked animating.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * State keyed by group position, created on first lookup and never removed.
         */
        private SparseArray<GroupInfo> groupInfos = new SparseArray<>();
        private AnimatedExpandableListView listView;

        private void setListView(AnimatedExpandableListView listView) {
            this.listView = listView;
        }

        /**
         * Returned types must lie in 0 to getRealChildTypeCount() - 1, because getChildType shifts
         * them up by one.
         */
        public int getRealChildType(int groupPosition, int childPosition) {
            return 0;
        }

        public int getRealChildTypeCount() {
            return 1;
        }


        /**
         * Creates and stores a fresh GroupInfo on first access, so a lookup never returns null.
         */
        private GroupInfo getGroupInfo(int groupPosition) {
            GroupInfo info = groupInfos.get(groupPosition);
            if (info == null) {
                info = new GroupInfo();
                groupInfos.put(groupPosition, info);
            }
            return info;
        }

        public void resetGroupHeight(int groupPosition) {
            GroupInfo groupInfo = getGroupInfo(groupPosition);
            groupInfo.height = -1;
        }

        private void prepareExpand(int groupPosition, int dummyStartIndex) {
            GroupInfo info = getGroupInfo(groupPosition);
            info.animating = true;
            info.dummyStartIndex = dummyStartIndex;
            info.expanding = true;
        }

        private void prepareCollapse(int groupPosition, int dummyStartIndex) {
            GroupInfo info = getGroupInfo(groupPosition);
            info.animating = true;
            info.dummyStartIndex = dummyStartIndex;
            info.expanding = false;
        }

        private void stopAnimating(int groupPosition) {
            GroupInfo info = getGroupInfo(groupPosition);
            info.animating = false;
        }

        /**
         * Type 0 is kept for the placeholder, so the list recycles placeholders only into
         * placeholder rows and real views only into rows of their own shifted type; e.g. real type
         * 2 is reported as 3. Every child of an animating group reports 0.
         */
        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            return getGroupInfo(groupPosition).animating ? 0 : getRealChildType(groupPosition, childPosition)+1;
        }

        @Override
        public final int getChildTypeCount() {
            return getRealChildTypeCount()+1;
        }

        /**
         * Used for real child views returned without layout parameters: full width, content
         * height.
         */
        protected ViewGroup.LayoutParams createLayoutParams() {
            return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT, 0);
        }

        /**
         * While a group animates, convertView is reused only if it already is a placeholder. The
         * row at dummyStartIndex becomes the placeholder, filled with freshly measured real
         * children from that index on, and rows before it come back as zero-height placeholders.
         * Groups not animating go straight to getRealChildView.
         */
        @Override
        public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
            View view;
            GroupInfo info = getGroupInfo(groupPosition);
            if (info.animating) {
                if (!(convertView instanceof DummyView)) {
                    view = new DummyView(parent.getContext());
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
                } else {
                    view = convertView;
                }
                if (childPosition >= info.dummyStartIndex) {
                    // This local list shadows the adapter's listView field, so the collapse
                    // callback below closes the group on the parent passed in.
                    final ExpandableListView listView = (ExpandableListView)parent;
                    final DummyView dummyView = (DummyView)view;
                    dummyView.clearViews();
                    dummyView.setDivider(listView.getDivider(), parent.getMeasuredWidth(), listView.getDividerHeight());
                    // Children are measured at the list's exact width and, unless their layout
                    // height is positive, with unlimited height.
                    int w = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int totalHeight = 0;
                    final int parentHeight = parent.getHeight();
                    final int count = getRealChildrenCount(groupPosition);
                    for (int i = info.dummyStartIndex; i < count; i++) {
                       // A null convertView is passed, so no recycled view is offered for these
                       // children.
                       View v = getRealChildView(groupPosition, i, i == count-1, null, parent);
                        AbsListView.LayoutParams p = (AbsListView.LayoutParams) v.getLayoutParams();
                        if (p == null) {
                            p = (AbsListView.LayoutParams) createLayoutParams();
                            v.setLayoutParams(p);
                        }
                        int height = p.height;
                        int childHeightSpec;
                        if (height > 0) {
                            childHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                        } else {
                            childHeightSpec = h;
                        }
                        v.measure(w, childHeightSpec);
                        totalHeight += v.getMeasuredHeight();
                        // Measuring stops once the total reaches the list height; e.g. start 0, 20
                        // children of 120 px and a 1000 px list stop at i = 8 with 1080, average
                        // 120, then add 120 × 11 for a total of 2400.
                        if (totalHeight < parentHeight) {
                            dummyView.addView(v);
                        } else {
                            // Estimate the remaining children's height from the average so far
                            dummyView.addView(v);
                            int avg = (totalHeight / (i - info.dummyStartIndex + 1));
                            totalHeight += avg*(count-i-1);
                            break;
                        }
                    }
                    // The tag records what this placeholder runs: null or 0 nothing, 1 expanding,
                    // 2 collapsing; because the list may request the row on every layout pass, it
                    // keeps a running animation from being started again.
                    Object tag = dummyView.getTag();
                    int animState = tag == null ? 0 : (Integer) tag;
                    if (info.expanding && animState != 1) {
                        // When it ends, the animating flag is cleared and the rows rebuilt so the
                        // real children replace the placeholder, and the placeholder is marked
                        // idle.
                        HeightAnimation an = new HeightAnimation(dummyView, 0, totalHeight, info);
                        an.setDuration(this.listView.getAnimationDuration());
                        an.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                stopAnimating(groupPosition);
                                notifyDataSetChanged();
                                dummyView.setTag(0);
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        dummyView.startAnimation(an);
                        dummyView.setTag(1);
                    } else if (!info.expanding && animState != 2) {
                        // A height left by an interrupted expand becomes the start height;
                        // otherwise the measured total does.
                        if (info.height == -1) {
                            info.height = totalHeight;
                        }
                        HeightAnimation an = new HeightAnimation(dummyView, info.height, 0, info);
                        an.setDuration(this.listView.getAnimationDuration());
                        an.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                stopAnimating(groupPosition);
                                // Collapses on the list only after shrinking, then resets the
                                // stored height so the next animation measures again.
                                listView.collapseGroup(groupPosition);
                                notifyDataSetChanged();
                                info.height = -1;
                                dummyView.setTag(0);
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        dummyView.startAnimation(an);
                        dummyView.setTag(2);
                    }
                } else {
                    // Rows before the start index are kept at zero height.
                    view.getLayoutParams().height = 0;
                    return view;
                }
            } else {
                view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            return view;
        }
        /**
         * An animating group shows dummyStartIndex + 1 rows, e.g. start index 3 gives three
         * zero-height rows and the placeholder.
         */
        @Override
        public final int getChildrenCount(int groupPosition) {
            GroupInfo info = getGroupInfo(groupPosition);
            return info.animating ? info.dummyStartIndex+1 :  getRealChildrenCount(groupPosition);
        }

        public abstract int getRealChildrenCount(int groupPosition);

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,ViewGroup parent);
    }

    /**
     * Length in milliseconds of each expand and collapse height animation.
     */
    private int getAnimationDuration() {
        return 300;
    }
}
