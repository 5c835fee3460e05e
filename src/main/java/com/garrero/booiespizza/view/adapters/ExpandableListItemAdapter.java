package com.garrero.booiespizza.view.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of groups, each a title and a content that a tap on the title expands or collapses
 * with a height animation. At most limit groups are open at once (0: any number); opening
 * one more collapses the one opened first.
 */
public abstract class ExpandableListItemAdapter<T> extends ArrayAdapter<T> {

    public interface OnExpandListener {
        /** A group starts expanding. */
        void onExpand(int position);

        /** A group has finished expanding. */
        void onExpandFinish(int position);
    }

    private static class ViewHolder {
        int position;
        FrameLayout titleParent;
        FrameLayout contentParent;
        View title;
        View content;
        ValueAnimator collapsing;
    }

    private final Context context;
    /**
     * Positions in the order opened; index 0 is collapsed first when the limit is reached. These
     * are positions, not items, so they do not follow changes to the list.
     */
    private final List<Integer> expanded = new ArrayList<Integer>();
    /**
     * 0 or less means no limit, as expandGroup checks only limit > 0.
     */
    private int limit;
    private OnExpandListener onExpandListener;
    private AbsListView listView;

    protected ExpandableListItemAdapter(Context context, List<T> items) {
        super(context, 0, items);
        this.context = context;
    }

    public abstract View getTitleView(int position, View convertView, ViewGroup parent);

    public abstract View getContentView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Kept so that expandGroup and collapseGroup can find the rows on screen.
        listView = (AbsListView) parent;
        final ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            holder = new ViewHolder();
            holder.titleParent = new FrameLayout(context);
            holder.contentParent = new FrameLayout(context);
            row.addView(holder.titleParent);
            row.addView(holder.contentParent);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows move between positions, and the click listener and findHolder read the
        // position from here.
        holder.position = position;

        View title = getTitleView(position, holder.title, holder.titleParent);
        // The same view back means the subclass reused it; only a new view replaces the parent's
        // child.
        if (title != holder.title) {
            holder.titleParent.removeAllViews();
            holder.titleParent.addView(title);
            holder.title = title;
        }
        // The listener reads holder.position at click time, so a recycled row toggles its current
        // group.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded.contains(holder.position)) {
                    collapseGroup(holder.position);
                } else {
                    expandGroup(holder.position);
                }
            }
        });

        View content = getContentView(position, holder.content, holder.contentParent);
        if (content != holder.content) {
            holder.contentParent.removeAllViews();
            holder.contentParent.addView(content);
            holder.content = content;
        }
        // Must come before the visibility is set. cancel also runs the collapse's end listener,
        // which hides the content.
        cancelCollapsing(holder);
        // Undoes a fixed height left by an earlier animation.
        holder.contentParent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.contentParent.setVisibility(expanded.contains(position) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOnExpandListener(OnExpandListener onExpandListener) {
        this.onExpandListener = onExpandListener;
    }

    /** Called when a group starts expanding, with the group's title view. */
    protected void onExpand(View group, int position) {
        if (onExpandListener != null) {
            onExpandListener.onExpand(position);
        }
    }

    /** Called when a group starts collapsing, with its title view or null when it is off screen. */
    protected void onCollapse(View group, int position) {
    }

    public void expandGroup(final int position) {
        if (expanded.contains(position)) {
            return;
        }
        if (limit > 0 && expanded.size() >= limit) {
            // Collapses the oldest open group before this one is added, so no more than limit stay
            // open.
            collapseGroup(expanded.get(0));
        }
        // Added even when off screen, so getView shows the group open once it scrolls in.
        expanded.add(position);

        ViewHolder holder = findHolder(position);
        if (holder == null) {
            return; // off screen: getView shows it open
        }
        onExpand(holder.title, position);
        // Must come before setVisibility below. Cancelling runs the collapse's end listener, which
        // would hide the content again.
        cancelCollapsing(holder);

        final View contentParent = holder.contentParent;
        contentParent.setVisibility(View.VISIBLE);
        ExpandCollapseHelper.animateExpanding(contentParent).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Back to WRAP_CONTENT, so later changes in the content's size are followed.
                contentParent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentParent.requestLayout();
                if (onExpandListener != null) {
                    onExpandListener.onExpandFinish(position);
                }
            }
        });
    }

    public void collapseGroup(int position) {
        // Cast to Integer so that remove takes the value, not the index; false means the group was
        // not open.
        if (!expanded.remove((Integer) position)) {
            return;
        }

        ViewHolder holder = findHolder(position);
        onCollapse(holder == null ? null : holder.title, position);
        if (holder != null) {
            final View contentParent = holder.contentParent;
            // The animator is kept so that getView or expandGroup can cancel it when the row is
            // reused or opened again.
            holder.collapsing = ExpandCollapseHelper.animateCollapsing(contentParent);
            holder.collapsing.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    contentParent.setVisibility(View.GONE);
                }
            });
        }
    }

    /** Stops the row's collapse, if one runs, so that its end hides no content opened since. */
    private static void cancelCollapsing(ViewHolder holder) {
        if (holder.collapsing != null) {
            holder.collapsing.cancel();
            holder.collapsing = null;
        }
    }

    /** The holder of the row on screen that shows the group, or null. */
    private ViewHolder findHolder(int position) {
        if (listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                Object tag = listView.getChildAt(i).getTag();
                // The tag check skips list children that are not rows of this adapter.
                if (tag instanceof ViewHolder && ((ViewHolder) tag).position == position) {
                    return (ViewHolder) tag;
                }
            }
        }
        return null;
    }

    /**
     * Height animations for expandable views. Each animator is started here; callers may still set
     * its duration and add listeners.
     */
    public static class ExpandCollapseHelper {

        /** Grows the view from 0 to the height its content needs at its parent's width. */
        public static ValueAnimator animateExpanding(View view) {
            View parent = (View) view.getParent();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(
                    parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.AT_MOST);
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return animateHeight(view, 0, view.getMeasuredHeight());
        }

        /** Shrinks the view from its height to 0. */
        public static ValueAnimator animateCollapsing(View view) {
            // Starts from the height on screen now.
            return animateHeight(view, view.getHeight(), 0);
        }

        private static ValueAnimator animateHeight(final View view, int from, int to) {
            ValueAnimator animator = ValueAnimator.ofInt(from, to);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Sets a fixed height on each frame; callers put back WRAP_CONTENT where it is
                    // needed.
                    view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    view.requestLayout();
                }
            });
            // Started here, so listeners added later miss onAnimationStart but still get the
            // updates and the end.
            animator.start();
            return animator;
        }
    }
}
