/*
 * Holds one image of a swipe viewer (previous, current or next slot) together with the transform
 * used to draw it. `matrix` is the live transform and `savedMatrix` is the baseline that `move`,
 * `scale` and `scaleToOriginalSize` recompute from, so callers save the matrix at the start of a
 * gesture. `createBitmap` and `resetMatrix` fit the decoded image inside the screen, centre it and
 * shift it by the slot's offset. `updateBitmap` swaps in a new file while keeping the current
 * horizontal offset. `draw` paints the bitmap, or shows a progress bar at the slot's position
 * while no bitmap is loaded.
 */
package com.quararex.everbox.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.Display;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quararex.everbox.log.ELog;
import com.quararex.everbox.utils.BitmapUtils;

class ImageWidget {

	/**
	 * Slot of the image: IMAGE_PRE sits one screen width plus ImagePanel.space to the left and
	 * IMAGE_NEXT the same distance to the right.
	 */
	public enum ImageType {
		IMAGE_PRE, IMAGE_MAIN, IMAGE_NEXT
	}

	private Bitmap bmp = null;
	private ProgressBar pb = null;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private ImageActivity imageActivity = null;
	private ImageType type = ImageType.IMAGE_MAIN;
	/**
	 * Fit scale from BitmapUtils.getScaleInsideInCenter for the current bitmap, or 1.0 when there
	 * is none; zoom checks compare against it.
	 */
	private float initScale = 1.0f;

	public ImageWidget(ImageActivity _imageActivity, ImageType _type) {
		this.imageActivity = _imageActivity;
		this.type = _type;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pb = new ProgressBar(_imageActivity);
		pb.setLayoutParams(lp);
		pb.setVisibility(View.GONE);
	}

	/**
	 * Uses the current translation: a positive shift returns true once the image's top edge is
	 * more than ZOOM_FLING_MIN_DISTANCE below the screen top, and a negative shift returns true
	 * once its bottom edge is that far above the screen bottom. The X scale stands for the height
	 * because scaling is uniform, and a zero shift returns false.
	 */
	public boolean needToScrollY(int scrollingShiftY) {
		float[] values = new float[9];
		matrix.getValues(values);
		float y = values[Matrix.MTRANS_Y];
		if (scrollingShiftY > 0) {
			if (y > ImagePanel.ZOOM_FLING_MIN_DISTANCE) {
				return true;
			}
		} else if (scrollingShiftY < 0) {
			// Only this branch reads the bitmap, so a negative shift needs a loaded bitmap.
			float scale = values[Matrix.MSCALE_X];
			float yBottomEdge = y + scale * bmp.getHeight();
			Display display = imageActivity.getWindowManager()
					.getDefaultDisplay();
			int sHeight = display.getHeight();
			if (yBottomEdge < sHeight - ImagePanel.ZOOM_FLING_MIN_DISTANCE) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Horizontal version of needToScrollY, using the left edge for positive shifts and the right
	 * edge for negative shifts.
	 */
	public boolean needToScroll(int scrollingShift) {
		float[] values = new float[9];
		matrix.getValues(values);
		float x = values[Matrix.MTRANS_X];
		if (scrollingShift > 0) {
			if (x > ImagePanel.ZOOM_FLING_MIN_DISTANCE) {
				return true;
			}
		} else if (scrollingShift < 0) {
			float scale = values[Matrix.MSCALE_X];
			float xRightEdge = x + scale * bmp.getWidth();
			Display display = imageActivity.getWindowManager()
					.getDefaultDisplay();
			int sWidth = display.getWidth();

			if (xRightEdge < sWidth - ImagePanel.ZOOM_FLING_MIN_DISTANCE) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True only when the image is scaled beyond its fitted size.
	 */
	public boolean isZoomedIn() {
		if (bmp == null) {
			return false;
		}

		float[] values = new float[9];
		matrix.getValues(values);
		float zoomedScale = values[Matrix.MSCALE_X];

		return zoomedScale > initScale;
	}

	/**
	 * Starts from savedMatrix and scales by 1/initScale around (x, y); with initScale 0.5 it
	 * applies 2, which gives one screen pixel per image pixel when savedMatrix holds the fitted
	 * scale.
	 */
	public float scaleToOriginalSize(float x, float y) {
		float targetScale = 1 / initScale;
		matrix.set(savedMatrix);
		matrix.postScale(targetScale, targetScale, x, y);

		return targetScale;
	}

	/**
	 * The factor applies to savedMatrix rather than to the live matrix, so it is not cumulative;
	 * for example, a saved scale of 0.5 with factor 3 gives 1.5. Only the main image is limited to
	 * ZOOM_IN_MAX, and on rejection the live matrix is left unchanged.
	 */
	public boolean scale(float factor, float x, float y) {
		Matrix copyMatrix = new Matrix();
		copyMatrix.set(savedMatrix);
		copyMatrix.postScale(factor, factor, x, y);
		float[] values = new float[9];
		copyMatrix.getValues(values);
		float zoomedScale = values[Matrix.MSCALE_X];
		if ((type != ImageType.IMAGE_MAIN)
				|| (zoomedScale <= ImagePanel.ZOOM_IN_MAX)) {
			matrix.set(copyMatrix);
			return true;
		} else {
			return false;
		}
	}

	public void setProgressBar(ProgressBar pbSwap) {
		this.pb = pbSwap;
	}

	public ProgressBar getProgressBar() {
		return this.pb;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bmp = bitmap;
	}

	public Bitmap getBitmap() {
		return this.bmp;
	}

	public void saveMatrix() {
		savedMatrix.set(matrix);
	}

	/**
	 * The offset is absolute from the saved baseline, so repeated calls during one drag do not add
	 * up.
	 */
	public void move(float xLen, float yLen) {
		matrix.set(savedMatrix);
		matrix.postTranslate(xLen, yLen);
	}

	public void draw(Canvas canvas, Paint paint) {
		if (bmp != null) {
			pb.setVisibility(View.GONE);
			canvas.drawBitmap(bmp, matrix, paint);
		} else {
			pb.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			float[] values = new float[9];
			matrix.getValues(values);
			Display display = imageActivity.getWindowManager()
					.getDefaultDisplay();
			int sWidth = display.getWidth();
			int pbWidth = pb.getWidth();
			// The spinner is centred on the screen and then moved by the slot's x translation, so
			// it slides together with its slot.
			int leftMargin = (int) values[Matrix.MTRANS_X]
					+ (sWidth - pb.getWidth()) / 2;
			int rightMargin = 0;
			// Keeps a bar that crosses the right edge at full width: with width 1080, bar 100 and
			// left margin 1000, the right margin is -20.
			if (leftMargin + pbWidth > sWidth && sWidth > leftMargin) {
				rightMargin = -(pbWidth - (sWidth - leftMargin));
			}

			lp.setMargins(leftMargin, 0, rightMargin, 0);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);

			pb.setLayoutParams(lp);
		}
	}

	public void updateBitmap(String localFileName) {
		// When the old bitmap exists, this is the x offset that centred it. It is removed from
		// both matrices so that only slot and pan offsets remain for updateMatrix to add back.
		float oldCentreX = 0f;
		if (bmp != null) {
			int sWidth = imageActivity.getWindowManager().getDefaultDisplay().getWidth();
			oldCentreX = (sWidth - bmp.getWidth() * initScale) / 2f;
			// The old bitmap is recycled, so references taken earlier through getBitmap must not
			// be drawn.
			bmp.recycle();
			bmp = null;
		}
		if (localFileName == null) {
			// image is not available
		} else {
			bmp = BitmapFactory.decodeFile(localFileName);
			if (bmp == null) {
				ELog.e("file: " + localFileName + "can not be decoded!");
			} else {
				matrix.postTranslate(-oldCentreX, 0);
				savedMatrix.postTranslate(-oldCentreX, 0);
				updateMatrix();
			}
		}
	}

	/**
	 * Refits the new bitmap and centres it, then re-adds the previous x translations of both
	 * matrices, which may differ. Vertical translation is dropped, and a loaded bitmap is
	 * required.
	 */
	private void updateMatrix() {
		float[] values = new float[9];
		matrix.getValues(values);
		float x = values[Matrix.MTRANS_X];
		float[] valuesSaved = new float[9];
		savedMatrix.getValues(valuesSaved);
		float xSaved = valuesSaved[Matrix.MTRANS_X];

		Display display = imageActivity.getWindowManager().getDefaultDisplay();
		int sWidth = display.getWidth();
		int sHeight = display.getHeight();
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		float scale = BitmapUtils.getScaleInsideInCenter(width, height, sWidth,
				sHeight);
		initScale = scale;

		matrix.reset();
		savedMatrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((sWidth - width * scale) / 2f, (sHeight - height
				* scale) / 2f);
		// Saves before the x offsets are re-added, so that each matrix gets back only its own
		// offset.
		saveMatrix();
		matrix.postTranslate(x, 0);
		savedMatrix.postTranslate(xSaved, 0);
	}

	/**
	 * A null name or a failed decode leaves no bitmap, and resetMatrix then records only the slot
	 * offset.
	 */
	public void createBitmap(String localFileName) {
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}

		if (localFileName == null) {
			resetMatrix();
		} else {
			bmp = BitmapFactory.decodeFile(localFileName);

			if (bmp == null) {
				ELog.e("file: " + localFileName + "can not be decoded!");
			}

			resetMatrix();
		}
	}

	/**
	 * Post-concatenation makes the slot and centring translations act in screen pixels after
	 * scaling. For example, with a 1080x1920 screen, space 20 and scale 0.5 for a 2160x1000 image,
	 * IMAGE_NEXT gets x = 1100 + 0 and y = 710.
	 */
	public void resetMatrix() {
		matrix.reset();
		savedMatrix.reset();
		initScale = 1.0f;

		Display display = imageActivity.getWindowManager().getDefaultDisplay();
		int sWidth = display.getWidth();
		int sHeight = display.getHeight();

		if (type == ImageType.IMAGE_PRE) {
			matrix.postTranslate(-1 * (sWidth + ImagePanel.space), 0);
		} else if (type == ImageType.IMAGE_NEXT) {
			matrix.postTranslate(sWidth + ImagePanel.space, 0);
		}

		if (bmp == null) {
			saveMatrix();
		} else {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			float scale = BitmapUtils.getScaleInsideInCenter(width, height,
					sWidth, sHeight);

			matrix.reset();
			initScale = scale;
			matrix.setScale(scale, scale);

			if (type == ImageType.IMAGE_PRE) {
				matrix.postTranslate(-1 * (sWidth + ImagePanel.space), 0);
			} else if (type == ImageType.IMAGE_NEXT) {
				matrix.postTranslate(sWidth + ImagePanel.space, 0);
			}

			matrix.postTranslate((sWidth - width * scale) / 2f, (sHeight
					- height * scale) / 2f);
			saveMatrix();
		}
	}
}
