package com.belratix.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one white dot per page in a centred row, with the current page opaque and the others
 * semi-transparent. Sizes are in dp and scaled by screen density.
 */
public class S8PageControl extends View {
    protected int numberOfPages = 0;
    /**
     * -1, or any value outside 0..numberOfPages-1, highlights no dot.
     */
    protected int currentPage = -1;
    protected final static float CIRCLE_RADIUS = 3.5f;
    protected final static float CIRCLE_SPACING = 15f;

    public S8PageControl(Context context) {
        super(context);
        if (isInEditMode()) {
            // Give a distinct background to the page control while editing so
            // it can be distinguished from the background.
            this.setBackgroundColor(0xff404040);
        }
    }

    public S8PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            // Give a distinct background to the page control while editing so
            // it can be distinguished from the background.
            this.setBackgroundColor(0xff404040);
        }
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
        this.invalidate(); // Causes onDraw call
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        this.invalidate(); // Causes onDraw call
    }

    public int getCurrentPage() {
        return currentPage;
    }

    protected void onDraw(Canvas c) {
        // Nothing is drawn in edit mode; only the grey background set in the constructor shows.
        if (!isInEditMode()) {
            // Find a good location on the screen for the first circle
            Paint oPaint = new Paint();
            oPaint.setStyle(Paint.Style.FILL);

            // If any part of this view is part of the background it would be
            // easiest to create a bitmap and do some calcuations based on the
            // view location relative to the screen but for now just use a
            // clear background with alpha 0
            oPaint.setAlpha(0);
            c.drawPaint(oPaint);

            float fDensity = this.getResources().getDisplayMetrics().density;
            float fCircleRadius = CIRCLE_RADIUS * fDensity;
            // At density 2 the radius is 7px and the spacing 30px. Five pages then take 5*14 +
            // 4*30 = 190px.
            float fCircleSpacing = CIRCLE_SPACING * fDensity;

            // Total width of all circles and the spaces between them
            float fControlWidth = (numberOfPages * 2 * fCircleRadius) + ((numberOfPages - 1) * fCircleSpacing);

            // Only shrinks with two or more pages, since a single dot has no gap and numberOfPages
            // - 1 would be zero.
            if (fControlWidth > this.getMeasuredWidth() && numberOfPages >= 2) {
                // adjust the spacing to ensure it fits
                fCircleSpacing = (this.getMeasuredWidth() - (numberOfPages * 2 * fCircleRadius)) / (numberOfPages - 1);
                // Dots are never closer than one radius. The row may then be wider than the view,
                // and the outer dots get clipped on both sides.
                if (fCircleSpacing < fCircleRadius)
                    fCircleSpacing = fCircleRadius;
                // The width is recomputed from the final spacing so the centring below uses the
                // real row width.
                fControlWidth = (numberOfPages * 2 * fCircleRadius) + ((numberOfPages - 1) * fCircleSpacing);
            }

            // Centres the row; adding the radius turns the row's left edge into the first dot's
            // centre. For a 300px view with a 190px row, that is 55 + 7 = 62.
            float centerX = ((this.getMeasuredWidth() - fControlWidth) / 2f) + fCircleRadius;
            float centerY = this.getMeasuredHeight() / 2f;

            oPaint.setColor(Color.WHITE);

            // Draw one circle for each page
            for (int nPage = 0; nPage < numberOfPages; nPage++) {
                if (nPage == currentPage) {
                    oPaint.setAlpha(255);
                } else {
                    oPaint.setAlpha(120);
                }
                c.drawCircle(centerX, centerY, fCircleRadius, oPaint);
                // Advances one diameter plus one gap to the next centre.
                centerX += (2 * fCircleRadius) + fCircleSpacing;
            }
        }
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height. This method is invoked by {@link View#measure(int,
     * int)} and should be overriden by subclasses to provide accurate and
     * efficient measurement of their contents.
     * <p/>
     * <strong>CONTRACT:</strong> When overriding this method, you * must* call
     * {@link #setMeasuredDimension(int, int)} to store the measured width and
     * height of this view. Failure to do so will trigger an
     * <code>IllegalStateException</code>, thrown by
     * {@link #measure(int, int)}. Calling the superclass' {@link
     * #onMeasure(int, int)} is a valid use.
     * <p/>
     * The base class implementation of measure defaults to the background size,
     * unless a larger size is allowed by the MeasureSpec. Subclasses should
     * override {@link #onMeasure(int, int)} to provide better measurements of
     * their content.
     * <p/>
     * If this method is overridden, it is the subclass's responsibility to make
     * sure the measured height and width are at least the view's minimum
     * height and width ({@link #getSuggestedMinimumHeight()} and {@link
     * #getSuggestedMinimumWidth()}).
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent. The
     *                          requirements are encoded with {@link android.view.View.MeasureSpec}.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent. The
     *                          requirements are encoded with {@link android.view.View.MeasureSpec}.
     * @see #getMeasuredWidth()
     * @see #getMeasuredHeight()
     * @see #setMeasuredDimension(int, int)
     * @see #getSuggestedMinimumHeight()
     * @see #getSuggestedMinimumWidth()
     * @see android.view.View.MeasureSpec#getMode(int)
     * @see android.view.View.MeasureSpec#getSize(int)
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int nWidth = MeasureSpec.getSize(widthMeasureSpec);
        int nHeight = MeasureSpec.getSize(heightMeasureSpec);

        int nWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int nHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // This is the previous measure pass's result (0 on the first pass). Under AT_MOST and
        // UNSPECIFIED it keeps the size from shrinking below an earlier measurement.
        int nDesiredWidth = getMeasuredWidth();
        int nDesiredHeight = getMeasuredHeight();

        float fDensity = this.getResources().getDisplayMetrics().density;
        // The width is measured based on how many pages there are
        int nWidthCalc =
                (numberOfPages <= 0)
                        ? 0
                        : (int) (((numberOfPages * 2 * CIRCLE_RADIUS) + ((numberOfPages - 1) * CIRCLE_SPACING)) * fDensity);
        if (nWidthCalc < nDesiredWidth) {
            nWidthCalc = nDesiredWidth;
        }

        // Fixed height of 8dp
        int nHeightCalc = (int) (8f * fDensity);
        if (nHeightCalc < nDesiredHeight) {
            nHeightCalc = nDesiredHeight;
        }

        // AT_MOST takes the smaller of the calculated width and the parent's limit.
        if (nWidthMode == MeasureSpec.AT_MOST) {
            // Use the calculated width if less than possible
            nDesiredWidth = nWidthCalc;
            if (nWidthCalc > nWidth) {
                // Can only use as much as we are allowed
                nDesiredWidth = nWidth;
            }
        } else if (nWidthMode == MeasureSpec.EXACTLY) {
            // Can't be any smaller than allowed
            nDesiredWidth = nWidth;
        } else {
            // UNSPECIFIED uses the calculated width as is.
            nDesiredWidth = nWidthCalc;
        }
        if (nHeightMode == MeasureSpec.AT_MOST) {
            nDesiredHeight = nHeightCalc;
            if (nDesiredHeight > nHeight) {
                nDesiredHeight = nHeight;
            }
        } else if (nHeightMode == MeasureSpec.EXACTLY) {
            nDesiredHeight = nHeight;
        } else {
            nDesiredHeight = nHeightCalc;
        }

        setMeasuredDimension(nDesiredWidth, nDesiredHeight);
    }
}
