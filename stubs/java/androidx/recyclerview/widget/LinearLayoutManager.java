// Stand-in for androidx.recyclerview's LinearLayoutManager (Google's repository only).
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    private int mOrientation = RecyclerView.VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * Package-private here; androidx's getOrientation is public.
     */
    @Override
    int getOrientation() {
        return mOrientation;
    }
}
