package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a fixed gap (in pixels) above every list item except the first.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No gap for position 0, nor for a view no longer in the adapter, which reports
        // NO_POSITION (-1).
        outRect.top = parent.getChildAdapterPosition(view) > 0 ? spacing : 0;
    }
}
