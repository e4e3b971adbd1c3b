// Stand-in for androidx.recyclerview's StaggeredGridLayoutManager (Google's repository only): lays
// the items out in one line of the given orientation.
package androidx.recyclerview.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = RecyclerView.VERTICAL;
    private final int mOrientation;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        mOrientation = orientation;
    }

    @Override
    int getOrientation() {
        return mOrientation;
    }
}
