/*
 * Stand-in for guide.highlight.widget.GuideHighlight, a number-badge library (not served). A plain
 * stand-in: a view laid over its target that draws a red circle with the number in it.
 */
package guide.highlight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GuideHighlight extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect badgeRect = new Rect();
    private final Rect bounds = new Rect();
    private int number;
    private int gravity = Gravity.END | Gravity.TOP;
    private int offsetX;
    private int offsetY;

    public GuideHighlight(Context context) {
        super(context);
        circlePaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Puts the target and this badge together in a FrameLayout, in the target's place in its
     * parent, so the badge is drawn over the target without changing the parent's layout.
     */
    public GuideHighlight bindTarget(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(container, index, targetParams);
        return this;
    }

    public GuideHighlight setNumber(int number) {
        this.number = number;
        invalidate();
        return this;
    }

    /** Where the badge sits in the target, e.g. Gravity.START | Gravity.TOP. */
    public GuideHighlight setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    /**
     * Moves the badge in from the edges its gravity names; in dp when isDpValue, else in px.
     */
    public GuideHighlight setGravityOffset(int offsetX, int offsetY, boolean isDpValue) {
        float scale = isDpValue ? getResources().getDisplayMetrics().density : 1f;
        this.offsetX = (int) (offsetX * scale);
        this.offsetY = (int) (offsetY * scale);
        invalidate();
        return this;
    }

    public GuideHighlight setShowShadow(boolean showShadow) {
        if (showShadow) {
            circlePaint.setShadowLayer(2 * getResources().getDisplayMetrics().density, 0, 1, 0x55000000);
        } else {
            circlePaint.clearShadowLayer();
        }
        invalidate();
        return this;
    }

    /** Hides the badge; the real library can animate this, the stand-in does not. */
    public void hide(boolean animate) {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = String.valueOf(number);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        float density = getResources().getDisplayMetrics().density;
        int diameter = (int) Math.max(16 * density, bounds.width() + 8 * density);
        Rect container = new Rect(0, 0, getWidth(), getHeight());
        Gravity.apply(gravity, diameter, diameter, container, offsetX, offsetY, badgeRect);
        float radius = diameter / 2f;
        canvas.drawCircle(badgeRect.exactCenterX(), badgeRect.exactCenterY(), radius, circlePaint);
        canvas.drawText(text, badgeRect.exactCenterX(), badgeRect.exactCenterY() + bounds.height() / 2f, textPaint);
    }
}
