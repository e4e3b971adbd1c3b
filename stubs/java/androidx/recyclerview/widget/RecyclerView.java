// Stand-in for androidx.recyclerview's RecyclerView (Google's repository only): creates and binds a
// holder per item through the adapter and lays them out in a row or a column (LinearLayout).
package androidx.recyclerview.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Unlike androidx, which extends ViewGroup and recycles holders, this stub is a
 * HorizontalScrollView whose single LinearLayout child holds one view per item.
 */
public class RecyclerView extends HorizontalScrollView {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;
    private final LinearLayout mItems;
    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebind();
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItems = new LinearLayout(context);
        addView(mItems);
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        mItems.setOrientation(layout.getOrientation());
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.observable.unregisterObserver(mObserver);
            mAdapter.onDetachedFromRecyclerView(this);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.observable.registerObserver(mObserver);
            adapter.onAttachedToRecyclerView(this);
        }
        rebind();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void smoothScrollToPosition(int position) {
        if (position >= 0 && position < mItems.getChildCount()) {
            View child = mItems.getChildAt(position);
            smoothScrollTo(child.getLeft(), child.getTop());
        }
    }

    /**
     * Every change drops all item views and creates and binds a fresh holder for each position,
     * with none reused, unlike androidx, which creates only what is on screen.
     */
    @SuppressWarnings("unchecked")
    private void rebind() {
        mItems.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ViewHolder holder = mAdapter.onCreateViewHolder(mItems, mAdapter.getItemViewType(i));
            holder.mPosition = i;
            mAdapter.onBindViewHolder(holder, i);
            mItems.addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final DataSetObservable observable = new DataSetObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public final void notifyDataSetChanged() {
            observable.notifyChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }
    }

    public abstract static class LayoutManager {
        abstract int getOrientation();
    }
}
