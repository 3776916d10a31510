// Small replacement for MagicIndicator (not served for the support library): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A line at the bottom under the selected title that follows the pager while it scrolls. In
 * MODE_MATCH_EDGE (the default) the line spans the title; in MODE_EXACTLY it is lineWidth wide
 * and centred under the title.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    /**
     * The library numbers this mode 2 and uses 1 for MODE_WRAP_CONTENT, which this stub lacks.
     */
    public static final int MODE_EXACTLY = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private int mode = MODE_MATCH_EDGE;
    private float lineWidth;
    private float yOffset;
    private Integer[] colors = {Color.BLACK};
    private final List<Rect> titleBounds = new ArrayList<>();
    private int position;
    private float positionOffset;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    /**
     * Distance from the bottom edge to the line.
     */
    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
        invalidate();
    }

    /**
     * Colours by page index, repeating when there are fewer colours than pages.
     */
    public void setColors(Integer... colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager is dragged or settling, onPageScrolled moves the line.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            this.position = position;
            this.positionOffset = 0f;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        this.titleBounds.clear();
        this.titleBounds.addAll(titleBounds);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleBounds.isEmpty() || colors.length == 0) {
            return;
        }
        int last = titleBounds.size() - 1;
        int index = Math.max(0, Math.min(position, last));
        Rect current = titleBounds.get(index);
        Rect next = titleBounds.get(Math.min(index + 1, last));
        float left;
        float right;
        if (mode == MODE_EXACTLY) {
            float centre = between(current.exactCenterX(), next.exactCenterX());
            left = centre - lineWidth / 2;
            right = centre + lineWidth / 2;
        } else {
            left = between(current.left, next.left);
            right = between(current.right, next.right);
        }
        float bottom = getHeight() - yOffset;
        // One colour per title here; the library blends the current and next page's colours by
        // positionOffset.
        paint.setColor(colors[index % colors.length]);
        canvas.drawRect(left, bottom - lineHeight, right, bottom, paint);
    }

    private float between(float from, float to) {
        return from + (to - from) * positionOffset;
    }
}
