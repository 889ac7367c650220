/*
 * Pages a horizontal grid of item views supplied by an Adapter. Only a window of views around the
 * visible page is kept alive, and the rest are pooled by class for reuse. setAdapter measures the
 * grid in pixels, works out the page count and preload buffers, and resets the caches. onLayout
 * learns the page width and posts a full refresh, and each scroll change calls updateView.
 * updateView picks the current page and computes the visible and preload item ranges, then
 * updateCache trims and extends the live view list before every live view is re-placed with
 * absolute margins. On release, touch handling snaps to a whole page, moving one page on a fling.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.belratix.base.Deallocable;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class S8ScrollView extends HorizontalScrollView {

	/**
	 * When false, onInterceptTouchEvent returns false instead of asking HorizontalScrollView, so
	 * touches reach child views first.
	 */
	public boolean scrollingEnabled = true;

	/**
	 * All sizes are in dp and are multiplied by display density in setAdapter, which reads them
	 * once, so changed geometry needs another setAdapter call.
	 */
	public interface Adapter {
		float getItemWidth();

		float getItemHeight();

		float getContentPaddingLeft();

		float getContentPaddingRight();

		float getContentPaddingTop();

		float getContentPaddingBottom();

		float getHorizontalSpacing();

		float getVerticalSpacing();

		/**
		 * setAdapter replaces zero or less with 1.
		 */
		int rowsPerPage();

		/**
		 * setAdapter replaces zero or less with 3.
		 */
		int itemsPerRow();

		int getNumberOfItems();
		
		FillingOrder getScrollViewFillingOrder();

		/**
		 * allocateView builds a missing view through this class's public constructor taking a
		 * Context, and pools are keyed by the exact runtime class.
		 */
		Class<? extends View> getItemViewClass(int position);

		/**
		 * Called for every view handed out, whether new or recycled; exceptions are logged and
		 * ignored.
		 */
		void setupView(int position, View view);
	}

	/**
	 * This class calls the two-argument onCurrentPageChanged, with user true only when the change
	 * came through onScrollChanged.
	 */
	public interface PageChangeListener {
		void onCurrentPageChanged(int newPage);

		void onCurrentPageChanged(int newPage, boolean user);

		void onNumberOfPageChanged(int newNumberOfPages);
	}
	
	/**
	 * ColumnFirst fills a page down each column before moving right; RowFirst fills a whole row
	 * across the page before the next row.
	 */
	public enum FillingOrder {
		ColumnFirst,
		RowFirst,
	}

	protected RelativeLayout contentView = null;
	protected Adapter adapter = null;
	protected PageChangeListener pageChangeListener = null;

	/**
	 * Pixel values, each an adapter size times density.
	 */
	protected float itemWidth;
	protected float itemHeight;
	protected float horizontalSpacing;
	protected float horizontalSpacingH; // horizontalSpacing / 2
	protected float verticalSpacing;
	/**
	 * Taken from getWidth() in onLayout; while it is zero, updateView does nothing.
	 */
	protected float scrollWidth = 0; // width of the scroll view
	protected float contentWidth = 0; // width of the content view in the scroll
										// view
	protected float contentHeight = 0; // height of the content view in the
										// scroll view

	protected int numberOfColumns = 0; // number of columns of the entire content
	protected int numberOfPages = 0;
	/**
	 * Stays -1 from setAdapter until the next updateView, so the first computed page always
	 * reaches the listener.
	 */
	protected int currentPage = -1;
	/**
	 * onLayout applies this on a posted runnable and then resets it to -1.
	 */
	protected int initialPage = -1;

	protected int rowsPerPage = 0;
	protected int itemsPerRow = 0;
	protected int numberOfItemsPerPage = 0;

	protected int bufferPrev = 0; // Items to preload at beginning
	protected int bufferNext = 0; // Items to preload at end

	protected float contentPaddingLeft = 0;
	protected float contentPaddingRight = 0;
	protected float contentPaddingTop = 0;
	protected float contentPaddingBottom = 0;

	/**
	 * Display density used to turn dp into pixels; forced to 1 if reported as zero or less.
	 */
	protected float scale;

	protected GestureDetector gestureDetector;
	/**
	 * Set by onFling during a gesture and cleared on each ACTION_UP.
	 */
	protected boolean flingNext;
	protected boolean flingPrev;

	/**
	 * Item window computed by the last updateView; startPosition -1 means the next updateCache
	 * loads from scratch.
	 */
	protected int startPosition = -1;
	protected int endPosition = -1;

	/**
	 * Page that was current at ACTION_DOWN, so ACTION_UP can tell whether the drag already crossed
	 * into another page.
	 */
	protected int touchDownPage = -1;

	/**
	 * Index range of the items held in currentItemViews, whose order follows the indices.
	 */
	protected int cachedStartPosition = -1;
	protected int cachedEndPosition = -1;

	protected LinkedList<View> currentItemViews = null;
	protected Map<Class<? extends View>, List<View>> recycledItemViews = null;
	
	protected FillingOrder fillingOrder = FillingOrder.ColumnFirst;
	
	/**
	 * One third of a page by default.
	 */
	private float preloadPageSize = 1.0f / 3.0f;

	public S8ScrollView(Context context) {
		super(context);
		initialize();
	}

	public S8ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	protected void initialize() {
		scale = getResources().getDisplayMetrics().density;
		if (scale <= 0.0) {
			scale = 1.0f;
		}
		// The single child of this HorizontalScrollView; every item is placed inside it by
		// margins.
		contentView = new RelativeLayout(getContext());
		addView(contentView);

		currentItemViews = new LinkedList<View>();
		recycledItemViews = new HashMap<Class<? extends View>, List<View>>();
		
		// The detector exists only if the view is in touch mode when built; without it
		// onInterceptTouchEvent never intercepts and no fling flags get set.
		if (isInTouchMode()) {
			gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// Negative X velocity means the finger moved left, toward the next page.
					if (velocityX < 0) {
						flingNext = true;
					} else {
						flingPrev = true;
					}
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});
		}

		flingNext = false;
		flingPrev = false;

		setSmoothScrollingEnabled(true);
		
		if ( isInEditMode() ) {
			// Gives the editor preview a translucent dark background.
			setBackgroundColor(Color.argb(0x66, 0x00, 0x00, 0x00));
		}
	}

	public ViewGroup getContentView() {
		return contentView;
	}

	public int getScrollWidth() {
		// Pixels are divided by density so callers get dp, e.g. 1080 px at density 3 gives 360.
		return (int) (scrollWidth / scale);
	}

	public int getContentWidth() {
		return (int) (contentWidth / scale);
	}

	public int getContentHeight() {
		return (int) (contentHeight / scale);
	}

	public int getNumberOfPages() {
		return numberOfPages;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getNumberOfItemsPerPage() {
		return numberOfItemsPerPage;
	}

	protected float getPosition(int page) {
		// Pages lie exactly one view width apart: at width 1000, page 2 starts at x 2000.
		return page == 0 ? 0 : page * scrollWidth;
	}

	/**
	 * Walks page starts until one lies past x and returns the page before it. With width 1000 and
	 * three pages, x 1500 stops at page 2 and returns 1, while x 2500 runs off the end and returns
	 * 2.
	 */
	protected int getPage(float x) {
		if (x <= 0.0f) {
			return 0;
		} else {
			int page = 0;
			while (page < numberOfPages) {
				if (getPosition(page) > x) {
					break;
				}
				++page;
			}
			return page - 1;
		}
	}

	public void scrollToPrevPage(boolean smoothly) {
		if (currentPage > 0) {
			scrollToPage(currentPage - 1, smoothly);
		}
	}

	public void scrollToNextPage(boolean smoothly) {
		if (currentPage < numberOfPages - 1) {
			scrollToPage(currentPage + 1, smoothly);
		}
	}

	public void scrollToPage(int page, boolean smoothly) {
		// Out-of-range pages are ignored, so prev at the first page or next at the last does
		// nothing.
		if (page >= 0 && page < numberOfPages) {
			if (smoothly && isSmoothScrollingEnabled()) {
				smoothScrollTo((int) getPosition(page), 0);
			} else {
				scrollTo((int) getPosition(page), 0);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scrolling is blocked while the user is in the tutorial, if the app has one
		try {
			// Finds the tutorial helper by class name through reflection and refuses the touch
			// when isUserInTutorial returns true; any lookup failure, such as the class being
			// absent, falls through to normal handling.
			Class<?> tutParseClass = Class.forName("com.belratix.app.controllers.helpers.TutorialParser");
			if (tutParseClass != null) {
				Object tutParseInst = tutParseClass.getMethod("instance").invoke(null);
				Object in_tutorial = tutParseClass.getMethod("isUserInTutorial").invoke(tutParseInst);
				if (in_tutorial.equals(true)) {
					return false;
				}
			}
		} catch (Exception e) {
		}
		// The base class scrolls for the drag, then the detector sees the same event to catch
		// flings.
		boolean handled = super.onTouchEvent(event);
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		// If the drag stayed within its starting page, a fling moves one page its way and no fling
		// snaps back. If currentPage already changed because the drag passed halfway, the view
		// settles on that page.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (touchDownPage == currentPage) {
				if (flingNext) {
					scrollToNextPage(true);
				} else if (flingPrev) {
					scrollToPrevPage(true);
				} else {
					scrollToPage(currentPage, true);
				}
			} else {
				scrollToPage(currentPage, true);
			}
			flingNext = false;
			flingPrev = false;
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);

			// Intercept sees ACTION_DOWN even when a child takes the touch, so the start page is
			// recorded here.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchDownPage = currentPage;
			}

			if (scrollingEnabled) {
				result = super.onInterceptTouchEvent(event);
			}
		}
		return result;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Every scroll step, smooth ones included, refreshes items without delay and marks the
		// page change as user-made.
		updateView(l, false, false, true);
	}

	public void setPageChangeListener(PageChangeListener listener) {
		pageChangeListener = listener;
	}

	@SuppressWarnings("unchecked")
	protected void recycleView(View view) {
		// Null views are ignored; each class gets its pool on first use.
		if (view != null) {
			Class<? extends View> clazz = view.getClass();
			List<View> views = recycledItemViews.get(clazz);
			if (views == null) {
				views = new LinkedList<View>();
				recycledItemViews.put(clazz, views);
			}
			views.add(view);
		}
	}

	@SuppressWarnings("unchecked")
	protected View retrieveRecycledViews(Class<? extends View> clazz) {
		View view = null;
		if (clazz != null) {
			List<View> views = recycledItemViews.get(clazz);
			if (views != null && views.size() != 0) {
				view = views.remove(0);
			}
		}
		return view;
	}

	public void setAdapter(Adapter adapter, int initialPage, int changeAnimation) {
		// Apply change transition
		if (changeAnimation != 0) {
			// changeAnimation is an animation resource id, 0 for none; its duration is forced to
			// 250 ms.
			Animation animation = AnimationUtils.loadAnimation(getContext(), changeAnimation);
			animation.setDuration(250);
			contentView.startAnimation(animation);
		}

		this.adapter = adapter;

		startPosition = -1;
		endPosition = -1;

		cachedStartPosition = -1;
		cachedEndPosition = -1;

		contentView.removeAllViews();
		// With a new adapter the old views are pooled for reuse. With a null one, live and pooled
		// views that implement Deallocable get dealloc() and the pools are emptied.
		if (this.adapter != null) {
			for (View view : currentItemViews) {
				recycleView(view);
			}
		} else {
			// no adapter will reuse the views, so release them all
			for (View view : currentItemViews) {
				if (view instanceof Deallocable) {
					((Deallocable) view).dealloc();
				}
			}
			for (Map.Entry<Class<? extends View>, List<View>> entry : recycledItemViews.entrySet()) {
				List<View> views = entry.getValue();
				for (View view : views) {
					if (view instanceof Deallocable) {
						((Deallocable) view).dealloc();
					}
				}
				views.clear();
			}
			recycledItemViews.clear();
		}
		currentItemViews.clear();
		int oldNumberOfPages = numberOfPages;

		if (this.adapter != null) {
			// An item width of 100 dp at density 2 becomes 200 px.
			itemWidth = this.adapter.getItemWidth() * scale;
			itemHeight = this.adapter.getItemHeight() * scale;
			horizontalSpacing = this.adapter.getHorizontalSpacing() * scale;
			horizontalSpacingH = horizontalSpacing / 2;
			verticalSpacing = this.adapter.getVerticalSpacing() * scale;
			contentPaddingLeft = this.adapter.getContentPaddingLeft() * scale;
			contentPaddingRight = this.adapter.getContentPaddingRight() * scale;
			contentPaddingTop = this.adapter.getContentPaddingTop() * scale;
			contentPaddingBottom = this.adapter.getContentPaddingBottom() * scale;

			rowsPerPage = this.adapter.rowsPerPage();
			if (rowsPerPage <= 0) {
				rowsPerPage = 1;
			}

			itemsPerRow = this.adapter.itemsPerRow();
			if (itemsPerRow <= 0) {
				itemsPerRow = 3;
			}

			numberOfItemsPerPage = rowsPerPage * itemsPerRow;

			// For 10 items, 2 rows and 3 per row this gives 6 per page, 5 columns and ceil(10/6) =
			// 2 pages.
			numberOfColumns = (int) Math.ceil(this.adapter.getNumberOfItems() / ((float) rowsPerPage));
			numberOfPages = (int) Math.ceil(this.adapter.getNumberOfItems() / ((float) numberOfItemsPerPage));

			// Once the width is known, each page is one view width; before the first layout the
			// width is estimated from item sizes, and onLayout replaces it.
			if (scrollWidth > 0) {
				contentWidth = numberOfPages * scrollWidth;
			} else {
				contentWidth = numberOfPages * itemsPerRow * (itemWidth + horizontalSpacing) - horizontalSpacing + contentPaddingLeft + contentPaddingRight;
			}
			// Two rows of 100 with spacing 10 and padding 5 plus 5 give 220.
			contentHeight = rowsPerPage * itemHeight + (rowsPerPage - 1) * verticalSpacing + contentPaddingTop + contentPaddingBottom;
			contentView.setMinimumWidth((int) contentWidth);
			contentView.setMinimumHeight((int) contentHeight);
			
			fillingOrder = this.adapter.getScrollViewFillingOrder();
		} else {
			// No adapter
			itemWidth = 0.0f;
			itemHeight = 0.0f;
			horizontalSpacing = 0.0f;
			horizontalSpacingH = 0.0f;
			verticalSpacing = 0.0f;

			rowsPerPage = 0;
			itemsPerRow = 0;

			numberOfColumns = 0;
			numberOfPages = 0;
			numberOfItemsPerPage = 0;

			contentWidth = 0;
			contentHeight = 0;

			contentView.setMinimumWidth(0);
			contentView.setMinimumHeight(0);
			
			fillingOrder = FillingOrder.ColumnFirst;
		}

		bufferPrev = 0;
		bufferNext = 0;
		// Column-first buffers round up to whole columns: 2 rows by 4 gives 8 per page, ceil(8/3)
		// = 3 items, rounded up to 4.
		if (fillingOrder==FillingOrder.ColumnFirst) {
			int numToPreload = (int) Math.ceil(numberOfItemsPerPage * preloadPageSize);
			if (numToPreload > 0) {
				// buffer should be a multiple of rowsPerPage.
				bufferPrev = (((numToPreload - 1) / rowsPerPage) + 1) * rowsPerPage;
				bufferNext = bufferPrev;
			}
		} else {
			int columnsToPreload = (int)Math.ceil(itemsPerRow * preloadPageSize);
			if (columnsToPreload > 0) {
				// For 3 per row and 2 rows, one third gives 1 column, so bufferPrev = 6 - (3 - 1)
				// = 4.
				bufferPrev = numberOfItemsPerPage - (itemsPerRow - columnsToPreload);
				bufferNext = bufferPrev;
			}
		}
		currentPage = -1;

		// The listener hears only when the page count actually changes.
		if (oldNumberOfPages != numberOfPages) {
			if (pageChangeListener != null)
				pageChangeListener.onNumberOfPageChanged(numberOfPages);
		}

		this.initialPage = initialPage;
		// At scroll position 0 the jump waits for onLayout, which posts it from initialPage.
		if (getScrollX() != 0) {
			scrollToPage(this.initialPage, false);
		}

		// Before the first layout there is no width, so filling waits for the refresh that
		// onLayout posts.
		if (didOnLayout) {
			updateView(getScrollX(), false, true);
		}
	}

	public void updateViews(boolean forceUpdate) {
		// forceUpdate rebuilds all item views; delay lets the pass fill the whole preload window.
		updateView(getScrollX(), forceUpdate, true);
	}

	private boolean didOnLayout = false;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		didOnLayout = true;
		// A width change moves every page, so the content width is recomputed and a forced refresh
		// from x 0 is posted to run after this layout pass.
		final int width = getWidth();
		if (scrollWidth != width) {
			scrollWidth = width;
			contentWidth = numberOfPages * scrollWidth;
			if (contentWidth > 0) {
				contentView.setMinimumWidth((int) contentWidth);
			}
			handler.post(new Runnable() {
				public void run() {
					updateView(0, true, true);
				}
			});
		}
		if (initialPage >= 0) {
			// Posted so the jump runs after layout has sized the content; clearing initialPage
			// keeps later layouts from jumping back.
			handler.post(new Runnable() {
				public void run() {
					scrollToPage(initialPage, false);
					initialPage = -1;
				}
			});
		}
	}

	/**
	 * Maps a pixel offset to a global column. Width 1000, x 2300, 3 per row, left padding 20, item
	 * 300 and spacing 10 give page 2 and offset 300; (300-20)/310 truncates to 0, so the column is
	 * 6. Offsets inside the left padding also truncate to 0.
	 */
	protected int getColumnAt(int x) {
		if (scrollWidth == 0) {
			return 0;
		} else {
			int scrollWidth_i = (int) scrollWidth;
			int page = x / scrollWidth_i;
			int markerX = x % scrollWidth_i;

			return page * itemsPerRow + (int) ((markerX - contentPaddingLeft) / (itemWidth + horizontalSpacing));
		}
	}
	
	/**
	 * With 6 per page, 2 rows and 3 per row, pos 9 is on page 1 with residual 3. That gives column
	 * 3 + 3/2 = 4 for ColumnFirst and 3 + 3%3 = 3 for RowFirst.
	 */
	private int getColumnOfPositionAt(int pos) {
		int page = pos/numberOfItemsPerPage;
		int startingColumnOfPage = page*itemsPerRow;
		int residual = pos%numberOfItemsPerPage;
		return fillingOrder==FillingOrder.ColumnFirst ? (residual/rowsPerPage + startingColumnOfPage)  : (residual%itemsPerRow + startingColumnOfPage);
	}

	protected void updateView(final int x, boolean forceUpdate, boolean delay) {
		// Undelayed passes load only the visible items, while delayed ones may fill the preload
		// window.
		updateView(x, forceUpdate, delay, false);
	}

	// Internal representation of things
	// 
	//           cachedStartPosition
	// startPosition           |                  endPosition
	// |                       |                   |
	// | ===================== |                   |
	// | |                     |                   |
	// |                       | ===================
	//                         |
	//                   cachedEndPosition

	protected void updateView(final int x, boolean forceUpdate, boolean delay, boolean user) {
		// Does nothing without an adapter or before layout gives a width.
		if (adapter != null && scrollWidth != 0) {
			final int itemCount = adapter.getNumberOfItems();
			int oldCurrentPage = currentPage;
			// The page is the one holding the view's centre, so it changes once a drag passes
			// halfway: at width 1000, x 600 tests 1100 and gives page 1.
			currentPage = getPage(x + scrollWidth / 2.0f);
			if (oldCurrentPage != currentPage && pageChangeListener != null) {
				pageChangeListener.onCurrentPageChanged(currentPage, user);
			}
			// The visible range runs in whole columns from the column at the left edge to the one
			// at the right edge, capped at the last item.
			int itemStartIndex = getColumnAt(x) * rowsPerPage;
			if (itemStartIndex < 0) {
				itemStartIndex = 0;
			}
			int itemEndIndex = getColumnAt((int) scrollWidth + x) * rowsPerPage;
			if (itemEndIndex < 0) {
				itemEndIndex = numberOfItemsPerPage - 1;
			} else {
				itemEndIndex = Math.min(itemEndIndex, itemCount - 1);
			}

			// The preload window is the current page widened by the buffers, joined with the
			// visible range and clamped to valid indices. For page 1 with 6 per page and buffers
			// of 2, it spans 4 to 13.
			final int preloadStartIndex = currentPage * numberOfItemsPerPage - bufferPrev;
			int newStartPosition = Math.min(preloadStartIndex, itemStartIndex);
			if (newStartPosition < 0) {
				newStartPosition = 0;
			}

			final int preloadEndIndex = (currentPage + 1) * numberOfItemsPerPage - 1 + bufferNext;
			int newEndPosition = Math.max(preloadEndIndex, itemEndIndex);
			if (newEndPosition >= itemCount) {
				newEndPosition = itemCount - 1;
			}

			// make sure delay is called, do not block
			if (!delay && x == getPosition(currentPage)) {
				// delay update if already on a specific page
				handler.post(new Runnable() {
					// When an undelayed scroll lands exactly on a page start, this delayed pass
					// fills the buffers around the settled page.
					public void run() {
						updateView(x, false, true);
					}
				});
			}
			boolean sameCache = cachedStartPosition == newStartPosition && cachedEndPosition == newEndPosition;

			// Avoid complex update
			if (itemStartIndex >= cachedStartPosition && itemEndIndex <= cachedEndPosition && !forceUpdate && !(delay && !sameCache)) {
				// Returns early when all visible items are held, no rebuild is forced, and either
				// the pass is undelayed or the held range already matches the window; scroll steps
				// stay cheap and delayed passes fill buffers.
				return;
			} else if (forceUpdate) {
				// A forced update pools every held view and clears startPosition, so updateCache
				// rebuilds from scratch.
				while (!currentItemViews.isEmpty()) {
					recycleView(currentItemViews.remove(0));
				}
				startPosition = -1;
				endPosition = -1;
			}

			try {
				// First clear cache
				updateCache(delay, itemStartIndex, itemEndIndex, newStartPosition, newEndPosition);

				// Update layout
				contentView.removeAllViews();
				
				// Placement walks the held views in index order, starting at the column of the
				// first cached item and at row 0.
				int columnInTheOriginalPage = getColumnOfPositionAt(cachedStartPosition);
				int columnIndex = columnInTheOriginalPage;
				int rowIndex = 0;
				FillingOrder fillingOrder = adapter.getScrollViewFillingOrder();
				
				for (View view : currentItemViews) {
					if (view == null) {
						continue;
					}
					RelativeLayout.LayoutParams paramLayout = (RelativeLayout.LayoutParams) view.getLayoutParams();
					if (paramLayout == null) {
						paramLayout = new RelativeLayout.LayoutParams((int) itemWidth, (int) itemHeight);
					}
					
					int absolutePageIndex = (columnIndex / itemsPerRow);
					int absoluteColInPage = columnIndex % itemsPerRow; 
					// For width 1000 and column 4 with 3 per row, the view is on page 1 in column
					// 1, so x = 1000 + left padding + item width + spacing.
					int xx = (int) (scrollWidth * absolutePageIndex + (contentPaddingLeft + absoluteColInPage * (itemWidth + horizontalSpacing)));
					int yy = (int) (contentPaddingTop + rowIndex * (itemHeight + verticalSpacing));

					paramLayout.leftMargin = xx;
					paramLayout.topMargin = yy;
					view.setLayoutParams(paramLayout);

					contentView.addView(view);
					
					if ( fillingOrder==FillingOrder.ColumnFirst ) {
						// ColumnFirst steps down the rows and moves one column right after the
						// last row.
						rowIndex++;
						rowIndex = rowIndex % rowsPerPage;
						if (rowIndex == 0) {
							columnIndex++;
						}
					} else {
						// RowFirst walks across a row and, past its last column, goes back to the
						// page's first column on the next row. After the last row it keeps the
						// incremented column, the next page's first, at row 0. With 3 per row and
						// 2 rows: columns 0,1,2 on row 0, again on row 1, then column 3 on row 0.
						columnIndex++;
						absoluteColInPage++;
						if ( absoluteColInPage>=itemsPerRow ) {
							// move down to the next row if there is space
							if ( rowIndex<rowsPerPage-1 ) {
								columnIndex = absolutePageIndex*itemsPerRow;
								rowIndex++;
							} else {
								// move to the top first row of next page
								rowIndex = 0;
							}
						}
					}
				}
			} catch (Exception ex) {
			}
			// updateCache reads these next time to choose between a full reload and extending the
			// held range.
			startPosition = newStartPosition;
			endPosition = newEndPosition;
		}
	}

	/**
	 * Keeps currentItemViews a contiguous run matching cachedStartPosition to cachedEndPosition.
	 * It moves toward the new window in four steps: trim the front, extend the back, trim the
	 * back, extend the front.
	 */
	private void updateCache(boolean delay, int itemStartIndex, int itemEndIndex, int newStartPosition, int newEndPosition) {
		if (startPosition < 0) {
			// Discard everything, load whatever needed (first item)
			int loadStartIndex = delay ? newStartPosition : itemStartIndex;
			int loadEndIndex = delay ? newEndPosition : itemEndIndex;
			for (int index = loadStartIndex; index <= loadEndIndex; ++index) {
				View view = allocateView(index);
				currentItemViews.addLast(view);

				// Update position
				if (index == loadStartIndex) {
					cachedStartPosition = index;
					cachedEndPosition = index;
				} else {
					cachedEndPosition = index;
				}
			}
			return;
		} else {
			int loadStartIndex;
			int loadEndIndex;

			// ============ Planned loads ============
			// Remove any unneeded buffers
			for (int index = cachedStartPosition; index < newStartPosition; ++index) {
				// Views before the new window are pooled one at a time from the front.
				if (!currentItemViews.isEmpty()) {
					View view = currentItemViews.removeFirst();
					recycleView(view);
					cachedStartPosition++;
				} else {
					break;
				}
			}

			// Extend buffer at back
			loadStartIndex = delay ? Math.max(endPosition + 1, newStartPosition) : itemStartIndex;
			loadEndIndex = delay ? newEndPosition : itemEndIndex;

			// If trimming emptied the list, extreme bounds let updateCachedPositions adopt the
			// loaded range. Otherwise loading resumes right after the last held index to keep the
			// run contiguous.
			if (currentItemViews.isEmpty()) {
				cachedStartPosition = Integer.MAX_VALUE;
				cachedEndPosition = Integer.MIN_VALUE;
			} else {
				loadStartIndex = cachedEndPosition + 1;
			}

			for (int index = loadStartIndex; index <= loadEndIndex; ++index) {
				View view = allocateView(index);
				currentItemViews.addLast(view);
			}

			updateCachedPositions(loadStartIndex, loadEndIndex);

			// Remove any unneeded buffers
			for (int index = cachedEndPosition; index > newEndPosition; --index) {
				// Views past the new window's end are pooled from the back.
				if (!currentItemViews.isEmpty()) {
					View view = currentItemViews.removeLast();
					recycleView(view);
					cachedEndPosition--;
				} else {
					break;
				}
			}

			// Extend buffer at front
			loadStartIndex = delay ? newStartPosition : itemStartIndex;
			loadEndIndex = delay ? Math.min(startPosition - 1, newEndPosition) : itemEndIndex;

			if (currentItemViews.isEmpty()) {
				cachedStartPosition = Integer.MAX_VALUE;
				cachedEndPosition = Integer.MIN_VALUE;
			} else {
				loadEndIndex = cachedStartPosition - 1;
			}
			// Loads downward from just before the first held index, pushing each view to the front
			// so the order stays ascending.
			for (int index = loadEndIndex; index >= loadStartIndex; --index) {
				View view = allocateView(index);
				currentItemViews.addFirst(view);
			}
			updateCachedPositions(loadStartIndex, loadEndIndex);
		}
	}

	private View allocateView(int index) {
		// Reuses a pooled view of the adapter's class when one exists, else builds one with its
		// public Context constructor. A failure is logged and leaves the view null, and the
		// placement loop skips null entries.
		Class<? extends View> clazz = adapter.getItemViewClass(index);
		View view = retrieveRecycledViews(clazz);

		// create a new one if no reusable view exists
		if (view == null) {
			try {
				Class<?>[] argss = new Class[1];
				argss[0] = Context.class;
				Constructor<? extends View> constructor = clazz.getConstructor(argss);
				view = constructor.newInstance(getContext());
			} catch (Exception e) {
				Log.e("Marlow", "create market item view error", e);
			}
		}

		try
		{
			adapter.setupView(index, view);
		} catch(Exception eee) {
		    Log.e("Marlow", "In setupView exception ", eee);
		}
		return view;
	}

	private void updateCachedPositions(int loadStartIndex, int loadEndIndex) {
		// Only widens the cached bounds, never narrows them.
		if (loadStartIndex < cachedStartPosition) {
			cachedStartPosition = loadStartIndex;
		}
		if (loadEndIndex > cachedEndPosition) {
			cachedEndPosition = loadEndIndex;
		}
	}

	public List<View> getItemViews() {
		// Hands out the live list itself, so callers see the views in index order as later updates
		// change it.
		return currentItemViews;
	}
	
	/**
	 * Percentage of a single page width to preload
	 * e.g:
	 * 1 = one complete page to preload,
	 * 0.5 = half a page to preload (before and after the current scroll)
	 */
	public float preloadPageSize() {
		return preloadPageSize;
	}
	
	public void setPreloadPageSize(float preloadPageSize) {
		// Buffers are computed in setAdapter, so a new value applies from the next setAdapter
		// call.
		this.preloadPageSize = preloadPageSize;
	}
	
	/**
	 * One Handler shared by all instances; new Handler() binds to the looper of the thread that
	 * initializes this class, and every deferred refresh runs there.
	 */
	private static final Handler handler = new Handler();
}
