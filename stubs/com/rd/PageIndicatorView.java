// Stand-in for the PageIndicatorView library (not served here): a row (or column) of dots, one
// for each page of the ViewPager named by app:piv_viewPager, with the current page's dot drawn
// larger and opaque. It follows page changes, adapter swaps and adapter data changes.
package com.rd;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Orientation;
import com.rd.draw.data.RtlMode;

public class PageIndicatorView extends View {

    private static final int DEFAULT_RADIUS_DP = 6;
    private static final int DEFAULT_SPACING_DP = 8;
    /** Unselected dots are drawn at this fraction of the selected dot's radius. */
    private static final float UNSELECTED_SCALE = 0.7f;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private final int spacing;

    private int viewPagerId = View.NO_ID;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;

    private int count;
    private int selection;

    private AnimationType animationType = AnimationType.NONE;
    private Orientation orientation = Orientation.HORIZONTAL;
    private RtlMode rtlMode = RtlMode.Off;
    private boolean interactiveAnimation;
    private boolean autoVisibility = true;
    private boolean fadeOnIdle;
    /** True while this view hid itself because the pager has fewer than two pages. */
    private boolean hiddenByAutoVisibility;

    private final ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    setSelected(position);
                }
            };

    private final ViewPager.OnAdapterChangeListener adapterChangeListener =
            new ViewPager.OnAdapterChangeListener() {
                @Override
                public void onAdapterChanged(@NonNull ViewPager pager,
                        @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                    observeAdapter(newAdapter);
                    syncWithPager();
                }
            };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            syncWithPager();
        }

        @Override
        public void onInvalidated() {
            syncWithPager();
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        radius = Math.round(DEFAULT_RADIUS_DP * density);
        spacing = Math.round(DEFAULT_SPACING_DP * density);

        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(Color.WHITE);
        unselectedPaint.setStyle(Paint.Style.FILL);
        unselectedPaint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView);
            try {
                viewPagerId = a.getResourceId(R.styleable.PageIndicatorView_piv_viewPager, View.NO_ID);
            } finally {
                a.recycle();
            }
        }
    }

    // --- Setters called by the app

    /** Marks the dot of the given page. Kept within the page range once the count is known. */
    public void setSelected(int position) {
        int newSelection = clampSelection(position);
        if (newSelection != selection) {
            selection = newSelection;
            invalidate();
        }
    }

    public void setAnimationType(@Nullable AnimationType type) {
        animationType = type != null ? type : AnimationType.NONE;
    }

    public void setOrientation(@Nullable Orientation orientation) {
        Orientation newOrientation = orientation != null ? orientation : Orientation.HORIZONTAL;
        if (newOrientation != this.orientation) {
            this.orientation = newOrientation;
            requestLayout();
            invalidate();
        }
    }

    public void setRtlMode(@Nullable RtlMode mode) {
        rtlMode = mode != null ? mode : RtlMode.Off;
        invalidate();
    }

    public void setInteractiveAnimation(boolean interactive) {
        interactiveAnimation = interactive;
    }

    /** When true, the view hides itself (GONE) while the pager has fewer than two pages. */
    public void setAutoVisibility(boolean autoVisibility) {
        this.autoVisibility = autoVisibility;
        updateVisibility();
    }

    public void setFadeOnIdle(boolean fadeOnIdle) {
        this.fadeOnIdle = fadeOnIdle;
    }

    // --- Getters

    /** The page whose dot is marked. */
    public int getSelection() {
        return selection;
    }

    /** The number of dots, i.e. the page count of the bound pager. */
    public int getCount() {
        return currentCount();
    }

    // --- Binding to the pager

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindViewPager(findViewPager());
    }

    @Override
    protected void onDetachedFromWindow() {
        bindViewPager(null);
        super.onDetachedFromWindow();
    }

    @Nullable
    private ViewPager findViewPager() {
        if (viewPagerId == View.NO_ID) {
            return null;
        }
        ViewParent parent = getParent();
        while (parent instanceof View) {
            View found = ((View) parent).findViewById(viewPagerId);
            if (found instanceof ViewPager) {
                return (ViewPager) found;
            }
            parent = parent.getParent();
        }
        View found = getRootView().findViewById(viewPagerId);
        return found instanceof ViewPager ? (ViewPager) found : null;
    }

    private void bindViewPager(@Nullable ViewPager pager) {
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        observeAdapter(null);
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageChangeListener);
            pager.addOnAdapterChangeListener(adapterChangeListener);
            observeAdapter(pager.getAdapter());
            syncWithPager();
        }
    }

    private void observeAdapter(@Nullable PagerAdapter adapter) {
        if (observedAdapter == adapter) {
            return;
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    /** Reads the page count and current page from the pager. */
    private void syncWithPager() {
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        count = adapter != null ? adapter.getCount() : 0;
        selection = clampSelection(viewPager.getCurrentItem());
        updateVisibility();
        requestLayout();
        invalidate();
    }

    private int currentCount() {
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            return adapter != null ? adapter.getCount() : 0;
        }
        return count;
    }

    private int clampSelection(int position) {
        int total = currentCount();
        if (position < 0 || total <= 0) {
            return Math.max(position, 0);
        }
        return Math.min(position, total - 1);
    }

    private void updateVisibility() {
        if (autoVisibility && viewPager != null && currentCount() < 2) {
            if (getVisibility() != View.GONE) {
                setVisibility(View.GONE);
            }
            hiddenByAutoVisibility = true;
        } else if (hiddenByAutoVisibility) {
            hiddenByAutoVisibility = false;
            setVisibility(View.VISIBLE);
        }
    }

    // --- Measuring and drawing

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int total = currentCount();
        int diameter = radius * 2;
        int length = total > 0 ? total * diameter + (total - 1) * spacing : 0;
        int thickness = total > 0 ? diameter : 0;

        int contentWidth;
        int contentHeight;
        if (orientation == Orientation.VERTICAL) {
            contentWidth = thickness;
            contentHeight = length;
        } else {
            contentWidth = length;
            contentHeight = thickness;
        }
        int width = contentWidth + getPaddingLeft() + getPaddingRight();
        int height = contentHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int total = currentCount();
        if (total <= 0) {
            return;
        }
        int marked = Math.min(selection, total - 1);
        boolean mirrored = isMirrored();
        boolean vertical = orientation == Orientation.VERTICAL;
        int diameter = radius * 2;
        int length = total * diameter + (total - 1) * spacing;

        // Centre the dots within the padded area.
        int areaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int areaHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float startX;
        float startY;
        if (vertical) {
            startX = getPaddingLeft() + areaWidth / 2f;
            startY = getPaddingTop() + (areaHeight - length) / 2f + radius;
        } else {
            startX = getPaddingLeft() + (areaWidth - length) / 2f + radius;
            startY = getPaddingTop() + areaHeight / 2f;
        }

        for (int page = 0; page < total; page++) {
            int slot = mirrored ? total - 1 - page : page;
            float offset = slot * (diameter + spacing);
            float cx = vertical ? startX : startX + offset;
            float cy = vertical ? startY + offset : startY;
            if (page == marked) {
                canvas.drawCircle(cx, cy, radius, selectedPaint);
            } else {
                canvas.drawCircle(cx, cy, radius * UNSELECTED_SCALE, unselectedPaint);
            }
        }
    }

    private boolean isMirrored() {
        switch (rtlMode) {
            case On:
                return true;
            case Auto:
                return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
            case Off:
            default:
                return false;
        }
    }
}
