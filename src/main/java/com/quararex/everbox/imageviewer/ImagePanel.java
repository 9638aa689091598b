/*
 * Draws three ImageWidget slots, the shown image and its previous and next neighbours, and turns
 * touches into drag, pinch zoom, double-tap zoom and animated horizontal slides. onTouchEvent
 * moves or scales all three slots together and on release picks a target through
 * startAutoScrolling; onDraw then advances the animation frame by frame. When a slide reaches a
 * neighbour, bitmaps rotate between slots and ImageActivity is notified so it can update its index
 * and load a new neighbour. Touches are ignored while an animation runs.
 */
package com.quararex.everbox.imageviewer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quararex.everbox.fs.FileSystem;

public class ImagePanel extends View {
	public static String TAG = "ImagePanel";

	public static int ZOOM_IN_MAX = 2;
	/**
	 * Drag distance in pixels a release must exceed to slide to a neighbour instead of snapping
	 * back.
	 */
	public static int FLING_MIN_DISTANCE = 40;
	public static int ZOOM_FLING_MIN_DISTANCE = 100;
	/**
	 * Pixel gap added to the view width to give the slide distance between adjacent images.
	 */
	public static int space = 30;

	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration
			.getDoubleTapTimeout();

	private FileSystem fs = null;

	/**
	 * Offset of the slots for the current gesture, set from the drag and then advanced by the
	 * animation in onDraw.
	 */
	private int scrollingShift = 0, scrollingShiftY = 0;
	private RelativeLayout rootView = null;
	private ImageWidget mainImage = null, preImage = null, nextImage = null;
	/**
	 * Per-frame animation step, multiplied by 1.3 each frame; the matching bound is the offset
	 * where the animation stops.
	 */
	private float scrollingSpeed = 0, scrollingSpeedY = 0;
	private boolean scrollingInProgress = false;
	private int scrollingBound = 0, scrollingBoundY = 0;

	public enum OP_MODE {
		NONE, DRAG, ZOOM, ZOOM_DRAG
	};

	private PointF start = new PointF();
	private PointF mid = new PointF();
	private OP_MODE mode = OP_MODE.NONE;
	private float oldDist = 0;
	/**
	 * True during a two-finger gesture; drags are not applied and neighbours are not drawn while
	 * it is set.
	 */
	private boolean zooming = false;

	/**
	 * Time of the previous release in milliseconds, reset to -1 after a double tap so a third tap
	 * cannot pair with it.
	 */
	private long lastTouchTime = -1;

	private ImageActivity imageActivity = null;

	public ImagePanel(ImageActivity cx, FileSystem fs) {
		super(cx);

		this.imageActivity = cx;
		this.fs = fs;

		mainImage = new ImageWidget(imageActivity, ImageWidget.ImageType.IMAGE_MAIN);
		preImage = new ImageWidget(imageActivity, ImageWidget.ImageType.IMAGE_PRE);
		nextImage = new ImageWidget(imageActivity, ImageWidget.ImageType.IMAGE_NEXT);

		ViewGroup.LayoutParams pView = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		setLayoutParams(pView);

		rootView = imageActivity.getRootView();
		rootView.addView(mainImage.getProgressBar());
		rootView.addView(preImage.getProgressBar());
		rootView.addView(nextImage.getProgressBar());
	}

	// Determine the space between the first two fingers
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// Calculate the mid point of the first two fingers
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// ignore the event when scrolling image
		if (scrollingInProgress) {
			return true;
		}

		float scale;
		boolean continueScale = true;
		int posX = (int) event.getX();
		int posY = (int) event.getY();

		// ACTION_MASK drops the pointer index so second-finger events match the POINTER_DOWN and
		// POINTER_UP cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			zooming = false;
			scrollingShift = 0;
			scrollingShiftY = 0;
			start.set(posX, posY);
			mainImage.saveMatrix();
			preImage.saveMatrix();
			nextImage.saveMatrix();

			if (mainImage.isZoomedIn()) {
				mode = OP_MODE.ZOOM_DRAG;
			} else {
				mode = OP_MODE.DRAG;
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (mainImage.getBitmap() == null) {
				return true;
			}

			oldDist = spacing(event);
			// Fingers closer than 10 pixels do not start a pinch, which also keeps the later ratio
			// away from a tiny divisor.
			if (oldDist > 10f) {
				mainImage.saveMatrix();
				preImage.saveMatrix();
				nextImage.saveMatrix();

				midPoint(mid, event);
				mode = OP_MODE.ZOOM;
				zooming = true;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			if (mode == OP_MODE.ZOOM) {
				if (mainImage.isZoomedIn()) {
					mode = OP_MODE.ZOOM_DRAG;

					mainImage.saveMatrix();
					preImage.saveMatrix();
					nextImage.saveMatrix();
				} else {
					mode = OP_MODE.NONE;
					zooming = false;
					mainImage.resetMatrix();
					preImage.resetMatrix();
					nextImage.resetMatrix();
					invalidate();
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if ((!zooming)
					&& (mode == OP_MODE.DRAG || mode == OP_MODE.ZOOM_DRAG)) {
				// Distances are measured from the touch-down point, not as per-event deltas.
				float distX = posX - start.x;
				float distY = posY - start.y;

				// not zoomed in: move horizontally only
				if (mode == OP_MODE.DRAG) {
					distY = 0;
				}

				mainImage.move(distX, distY);
				preImage.move(distX, distY);
				nextImage.move(distX, distY);

				scrollingShift = (int) distX;
				scrollingShiftY = (int) distY;

			} else if (mode == OP_MODE.ZOOM) {
				float newDist = spacing(event);

				if (newDist > 10f) {
					// The factor is the current spread over the spread at pinch start, so 300 over
					// 200 gives 1.5; neighbours follow only when the main slot accepts it.
					scale = newDist / oldDist;
					continueScale = mainImage.scale(scale, mid.x, mid.y);
					if (continueScale) {
						preImage.scale(scale, mid.x, mid.y);
						nextImage.scale(scale, mid.x, mid.y);
					}
				}
			}

			postInvalidate();
			break;

		case MotionEvent.ACTION_UP:
			long thisTime = System.currentTimeMillis();
			final long interval = thisTime - lastTouchTime;

			// double tap on a loaded image
			if (interval < DOUBLE_TAP_TIMEOUT && mainImage.getBitmap() != null) {
				if (mode == OP_MODE.DRAG) { // zoom to original size
					scale = mainImage.scaleToOriginalSize(posX, posY);
					preImage.scale(scale, posX, posY);
					nextImage.scale(scale, posX, posY);

					mode = OP_MODE.ZOOM_DRAG;

				} else {
					mainImage.resetMatrix();
					preImage.resetMatrix();
					nextImage.resetMatrix();
					mode = OP_MODE.DRAG;
				}
				invalidate();
				lastTouchTime = -1;
				break;
			} else {
				lastTouchTime = thisTime;
			}

			// A drag beyond 40 pixels slides to the neighbour unless that side has none, as with a
			// right drag on the first image; anything shorter snaps back.
			if (mode == OP_MODE.DRAG) {
				if (Math.abs(scrollingShift) > FLING_MIN_DISTANCE) {
					if (!(scrollingShift > 0 && imageActivity.isFirstImage())
							&& !(scrollingShift < 0 && imageActivity
									.isLastImage())) {
						startAutoScrolling(false);
					} else {
						startAutoScrolling(true);
					}
				} else {
					startAutoScrolling(true);
				}
			} else if (mode == OP_MODE.ZOOM_DRAG) {

				if (!zooming) {
					if ((scrollingShift > 0 && imageActivity.isFirstImage())
							|| (scrollingShift < 0 && imageActivity
									.isLastImage())) {
						if (mainImage.needToScroll(scrollingShift)) {
							startAutoScrolling(true);
						} else if (mainImage.needToScrollY(scrollingShiftY)) {
							startAutoScrolling(true);
						}
					} else {
						if (mainImage.needToScroll(scrollingShift)) {
							startAutoScrolling(false);
						} else if (mainImage.needToScrollY(scrollingShiftY)) {
							startAutoScrolling(true);
						}
					}
				}
			}

			mode = OP_MODE.NONE;
			break;
		}

		return true;
	}

	/**
	 * Snap-back heads for offset 0 at 3 pixels per frame; a slide heads for width plus space in
	 * the drag direction and drops the vertical shift. With no shift at all, nothing is animated.
	 */
	private void startAutoScrolling(boolean scrollToCenter) {
		scrollingSpeed = 0;
		scrollingSpeedY = 0;
		scrollingBound = 0;
		scrollingBoundY = 0;

		if (scrollingShift == 0 && scrollingShiftY == 0) {
			scrollingInProgress = false;
		} else {
			scrollingInProgress = true;
			if (scrollToCenter) {
				if (scrollingShift > 0) {
					scrollingSpeed = -3;
					scrollingBound = 0;
				} else if (scrollingShift < 0) {
					scrollingSpeed = 3;
					scrollingBound = 0;
				}

				if (scrollingShiftY > 0) {
					scrollingSpeedY = -3;
					scrollingBoundY = 0;
				} else if (scrollingShiftY < 0) {
					scrollingSpeedY = 3;
					scrollingBoundY = 0;
				}
			} else {
				if (scrollingShift > 0) {
					scrollingSpeed = 3;
					scrollingBound = getWidth() + space;
				} else if (scrollingShift < 0) {
					scrollingSpeed = -3;
					scrollingBound = -getWidth() - space;
				}

				scrollingShiftY = 0;
			}

			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		boolean stopScrolling = false;

		// compute distance
		if (scrollingInProgress) {
			// Only the integer part of the speed is added, so from 3 the steps run 3, 3, 5, 6, 8.
			scrollingShift += (int) scrollingSpeed;
			scrollingShiftY += (int) scrollingSpeedY;
			// Overshoot is clamped, so the animation ends exactly on its bounds.
			if (scrollingSpeed > 0) {
				if (scrollingShift >= scrollingBound) {
					scrollingShift = scrollingBound; // complete
				}
			} else {
				if (scrollingShift <= scrollingBound) {
					scrollingShift = scrollingBound; // complete
				}
			}

			if (scrollingSpeedY > 0) {
				if (scrollingShiftY >= scrollingBoundY) {
					scrollingShiftY = scrollingBoundY; // complete
				}
			} else {
				if (scrollingShiftY <= scrollingBoundY) {
					scrollingShiftY = scrollingBoundY; // complete
				}
			}

			if (scrollingShiftY == scrollingBoundY
					&& scrollingShift == scrollingBound) {
				stopScrolling = true;
			}

			scrollingSpeed *= 1.3;
			scrollingSpeedY *= 1.3;

			mainImage.move(scrollingShift, scrollingShiftY);
			preImage.move(scrollingShift, scrollingShiftY);
			nextImage.move(scrollingShift, scrollingShiftY);
		}

		mainImage.draw(canvas, paint);

		// Only the neighbour on the revealed side is drawn, and at a list end only if it already
		// has a bitmap.
		if (!zooming) {
			if (scrollingShift > 0) {
				if (preImage.getBitmap() != null || !imageActivity.isFirstImage()) {
					preImage.draw(canvas, paint);
				}
			} else if (scrollingShift < 0) {
				if (nextImage.getBitmap() != null || !imageActivity.isLastImage()) {
					nextImage.draw(canvas, paint);
				}
			}
		}

		if (stopScrolling) {
			scrollingInProgress = false;
			// A nonzero bound means a slide finished: bitmaps shift one slot, the vacated slot is
			// emptied, matrices reset and the activity is told so it can fill that slot; the two
			// swapped slots also exchange progress bars.
			if (scrollingBound != 0) {
				if (scrollingShift > 0) { // show previous image
					nextImage.setBitmap(mainImage.getBitmap());
					mainImage.setBitmap(preImage.getBitmap());
					preImage.setBitmap(null);

					nextImage.resetMatrix();
					mainImage.resetMatrix();
					preImage.resetMatrix();

					imageActivity.preImageShowed();

					ProgressBar pbSwap = preImage.getProgressBar();
					preImage.setProgressBar(mainImage.getProgressBar());
					mainImage.setProgressBar(pbSwap);
				} else if (scrollingShift < 0) { // show next image
					preImage.setBitmap(mainImage.getBitmap());
					mainImage.setBitmap(nextImage.getBitmap());
					nextImage.setBitmap(null);

					nextImage.resetMatrix();
					mainImage.resetMatrix();
					preImage.resetMatrix();

					imageActivity.nextImageShowed();

					ProgressBar pbSwap = nextImage.getProgressBar();
					nextImage.setProgressBar(mainImage.getProgressBar());
					mainImage.setProgressBar(pbSwap);
				}
				scrollingShift = 0; // reset
				mode = OP_MODE.NONE;
				zooming = false;
				invalidate();
			}
		}

		// Invalidating again each frame keeps the animation running until the bounds are reached.
		if (scrollingInProgress) {
			invalidate(); // event to start next scrolling
		}
	}

	public void setPreBitmap(String prePath) {
		preImage.updateBitmap(fs.GetThumbnail(prePath));
		invalidate();
	}

	public void setNextBitmap(String nextPath) {
		nextImage.updateBitmap(fs.GetThumbnail(nextPath));
		invalidate();
	}

	public void showMainBitmap(String mainPath) {
		mainImage.updateBitmap(fs.GetThumbnail(mainPath));
		invalidate();
	}

	/**
	 * Fills all three slots at once; prePath or nextPath is null at a list end.
	 */
	public void showImage(String mainPath, String prePath, String nextPath) {
		mainImage.createBitmap(fs.GetThumbnail(mainPath));
		preImage.createBitmap(fs.GetThumbnail(prePath));
		nextImage.createBitmap(fs.GetThumbnail(nextPath));
		
		invalidate();
	}

}
