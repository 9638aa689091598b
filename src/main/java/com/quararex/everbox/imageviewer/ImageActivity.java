/*
 * Full-screen image browser that lists one directory, keeps its picture entries in sorted order
 * and opens at the file it was started with, leaving drawing and gestures to an ImagePanel. It
 * observes the file system's change subject so each finished thumbnail download for the current,
 * previous or next path reaches the right panel slot. The panel reports each finished slide
 * through preImageShowed and nextImageShowed, which move the shared index current and prefetch
 * further images through ImageCache.
 */
package com.quararex.everbox.imageviewer;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quararex.everbox.R;
import com.quararex.everbox.consts.FileType;
import com.quararex.everbox.fileviewer.FileEntry;
import com.quararex.everbox.fileviewer.FileView;
import com.quararex.everbox.fs.FileSystem;
import com.quararex.everbox.fs.TaskResult;
import com.quararex.everbox.log.ELog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

/**
 * <p>
 * Description: view and zoom image
 * </p>
 * 
 */
public class ImageActivity extends Activity implements Observer {
	private ImagePanel imagePanel;
	private FileSystem fs = null;
	private List<String> imagePaths = null;
	private String currentPath = null;
	/**
	 * Index into imagePaths of the image on screen; neighbour lookups and the first and last
	 * checks are all relative to it.
	 */
	private int current = 0;
	private RelativeLayout rootView = null;
	private int numImages = 0;

	/**
	 * Keeps picture entries in the given order and joins each caption to currentPath with a slash,
	 * so "a.jpg" under "/photos" becomes "/photos/a.jpg"; these strings are later compared by
	 * equals with mainPath and with TaskResult paths.
	 */
	private List<String> getImageItems(List<FileEntry> items) {
		List<String> imageItems = new ArrayList<String>();

		int sz = items.size();
		for (int i = 0; i < sz; i++) {
			FileEntry item = items.get(i);
			if (item.getType() == FileType.TYPE_FILE_PICTURE) {
				imageItems.add(currentPath + "/" + item.getCaption());
			}
		}

		return imageItems;
	}

	public RelativeLayout getRootView() {
		return rootView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		String mainPath = bundle.getString("file");
		currentPath = bundle.getString("currentPath");

		fs = FileView.getFileSystem();
		fs.getChangeSubject().addObserver(this);
		List<FileEntry> lst = fs.Get(currentPath);
		Collections.sort(lst);

		imagePaths = getImageItems(lst);
		numImages = imagePaths.size();
		// When the start file is not among the pictures, indexOf gives -1 and the activity
		// unregisters and returns without a layout or panel.
		current = imagePaths.indexOf(mainPath);
		if (current == -1) {
			ELog.e("failed to get file index! file: " + mainPath);
			fs.getChangeSubject().deleteObserver(this);
			return;
		}

		// The no-title feature has to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.imageviewer);

		rootView = (RelativeLayout) findViewById(R.id.rlImageViewer);

		// ImagePanel reads rootView in its constructor to attach its progress bars, so rootView
		// must be assigned first.
		imagePanel = new ImagePanel(this, fs);
		rootView.addView(imagePanel);

		showImage(current);
		cacheImages(true);
	}

	@Override
	protected void onDestroy() {
		imagePanel = null;
		imagePaths.clear();
		fs.getChangeSubject().deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * Only successful thumbnail results are used; the path is tested against next, then previous,
	 * then current, and each break leaves the switch at the first match.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof TaskResult) {
			TaskResult tr = (TaskResult) data;
			TaskResult.TaskType taskType = tr.getTaskType();
			boolean success = tr.isSuccess();
			String path = tr.getPath();
			switch (taskType) {
			case TASK_GET_THUMBNAIL:
				if (success) {
					int numImages = imagePaths.size();

					// for main bitmap
					String mainPath = imagePaths.get(current);

					// for next bitmap
					if (current + 1 < numImages) {
						String nextPath = imagePaths.get(current + 1);
						if (path.equals(nextPath)) {
							imagePanel.setNextBitmap(nextPath);
							break;
						}
					}

					// for pre bitmap
					if (current - 1 >= 0) {
						String prePath = imagePaths.get(current - 1);
						if (path.equals(prePath)) {
							imagePanel.setPreBitmap(prePath);
							break;
						}
					}

					if (path.equals(mainPath)) {
						imagePanel.showMainBitmap(mainPath);
						break;
					}				
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Pushes the current path and up to five more, stepping forward or backward and wrapping at
	 * both ends, then pops them so the farthest is requested first and the current one last; with
	 * three images and current 1 going forward, requests run 1, 0, 2, 1.
	 */
	private void cacheImages(boolean scrollLeft) {
		ImageCache cache = new ImageCache(fs);

		int cur = current;
		int szImages = imagePaths.size();
		final int MAX_IMAGES_CACHED = 5;

		// for main image
		Stack<String> images = new Stack<String>();
		images.push(imagePaths.get(current));

		for (int i = 0; i < MAX_IMAGES_CACHED && i < szImages; i++) {
			if (scrollLeft == true) {
				cur++;
				cur = cur % szImages;
			} else {
				cur--;
				if (cur < 0) {
					cur = szImages - 1;
				}
			}
			images.push(imagePaths.get(cur));
		}

		int size = images.size();
		for (int i = 0; i < size; i++) {
			cache.putImage(images.pop());
		}
	}

	/**
	 * Neighbours stay null at the list ends, with no wrap-around here.
	 */
	private void showImage(int i) {
		int szImages = imagePaths.size();

		String mainPath = imagePaths.get(i);
		String prePath = null, nextPath = null;
		if (i + 1 < szImages) {
			nextPath = imagePaths.get(i + 1);
		}
		if (i - 1 >= 0) {
			prePath = imagePaths.get(i - 1);
		}

		showImage(mainPath, prePath, nextPath);
	}

	private void showImage(String mainPath, String prePath, String nextPath) {
		imagePanel.showImage(mainPath, prePath, nextPath);

		// set the title
		setTitle(mainPath);
	}

	/**
	 * After a slide to the previous image, loads the new previous neighbour into the emptied slot
	 * and prefetches backwards, unless the first image is now shown.
	 */
	public void preImageShowed() {
		current--;
		if (current - 1 >= 0) {
			String prePath = imagePaths.get(current - 1);
			imagePanel.setPreBitmap(prePath);
			cacheImages(false);
		}
	}

	public void nextImageShowed() {
		current++;
		if (current + 1 < numImages) {
			String nextPath = imagePaths.get(current + 1);
			imagePanel.setNextBitmap(nextPath);
			cacheImages(true);
		}
	}

	public boolean isLastImage() {
		return current == numImages - 1;
	}

	public boolean isFirstImage() {
		return current == 0;
	}

	public boolean isReachedBound() {   
		return current == numImages - 1  || current == 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
		showImage(current);
	}
}
