/*
 * Draws the theme's list divider between RecyclerView items. getItemOffsets reserves a strip as
 * deep as the divider's intrinsic size after each item: below it in vertical mode, to its right in
 * horizontal mode. onDraw then paints the drawable into that strip for every attached child. The
 * single orientation field decides both steps, so they stay in step.
 */
package velroren.cryptograms.decoration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

@SuppressLint("DuplicateDivider")
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private static final int[] DIVIDER_ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private final Drawable divider;
    private int orientation;

    public ListDividerDecoration(Context context, int orientation) {
        // The divider drawable is read once from the listDivider attribute of the context's theme,
        // and the typed array is recycled right after.
        final TypedArray ta = context.obtainStyledAttributes(DIVIDER_ATTRS);
        divider = ta.getDrawable(0);
        ta.recycle();

        setOrientation(orientation);
    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // A child whose right edge is 300, with a right margin of 4 and a 2-pixel divider,
            // gets bounds from 304 to 306 over the padded height.
            final int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts below the child's bottom margin and spans the parent's width inside
            // its left and right padding.
            final int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        if (orientation == RecyclerView.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    public void setOrientation(int orientation) {
        // Any value other than the two RecyclerView constants throws, and the constructor goes
        // through here, so a bad orientation fails at construction.
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
}
