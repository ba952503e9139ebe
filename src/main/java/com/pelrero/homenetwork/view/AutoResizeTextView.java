/*
 * Fits the text size at layout time. Text and size changes set mNeedsResize, and onLayout then
 * calls resizeText with the area inside the compound padding. resizeText steps down from
 * mMaxTextSize one pixel at a time until fits accepts or the minimum is reached, then applies that
 * size and tells the listener.
 */
package com.pelrero.homenetwork.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, down to MIN_TEXT_SIZE_SP, until the text fits its box.
 * The size given in the layout is the largest one used.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    public interface OnTextResizeListener {
        void onTextResize(TextView textView, float oldSize, float newSize);
    }

    private OnTextResizeListener mResizeListener;
    private float mMaxTextSize;
    private boolean mNeedsResize;

    public AutoResizeTextView(Context context) {
        super(context);
        // getTextSize() is in pixels, so mMaxTextSize and every size below are pixels. It is read
        // only here, so later setTextSize calls, including this view's own, never raise the
        // ceiling.
        mMaxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = getTextSize();
    }

    public void setOnResizeListener(OnTextResizeListener listener) {
        mResizeListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mNeedsResize = true;
        // Requesting a layout makes onLayout run even when the new text does not change the view's
        // bounds.
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || mNeedsResize) {
            // Padding and compound drawables are subtracted because the text is laid out only in
            // the area left inside them.
            int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
            resizeText(width, height);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        // Empty text or a box that is not measured yet leaves mNeedsResize set, so the next layout
        // tries again.
        if (text == null || text.length() == 0 || width <= 0 || height <= 0) {
            return;
        }
        // The 8sp floor is turned into pixels for the screen's density, so it compares directly
        // with mMaxTextSize.
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // A copy of the paint, so trying sizes does not change the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float newSize = mMaxTextSize;
        // Example: a 20px maximum with a 12px floor tries 20, 19, 18 and so on. If none fits, the
        // loop stops at 12 without checking it, and the text may overflow.
        while (newSize > minSize && !fits(text, paint, newSize, width, height)) {
            newSize = Math.max(minSize, newSize - 1);
        }
        float oldSize = getTextSize();
        // Cleared even when the size stays the same, so an unchanged layout does not measure
        // again.
        mNeedsResize = false;
        if (newSize != oldSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
            if (mResizeListener != null) {
                mResizeListener.onTextResize(this, oldSize, newSize);
            }
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        // Splitting on whitespace checks each word alone; a word wider than the box fails at once,
        // whatever the height allows.
        for (String word : text.toString().split("\\s+")) {
            // A word wider than the box would be broken in the middle.
            if (paint.measureText(word) > width) {
                return false;
            }
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        // StaticLayout wraps at the given width with the view's own line spacing and font padding,
        // so its height matches what the view would draw.
        return layout.getHeight() <= height;
    }
}
