/*
 * Fills the remote file browser's grid or list with FileEntry rows, picking the row layout from
 * the FileView's current mode. Each non-folder row gets a mark when a copy sits under the local
 * cache path, and a small thumbnail decoded from the user thumbnail cache and kept per position in
 * a bitmap map. For images that have no thumbnail yet, a fetch is requested from the file system.
 * Paths come from MainActivity's current path, so rows show whichever folder is current when they
 * are drawn.
 */
package com.quararex.everbox.fileviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.R;
import com.quararex.everbox.config.Config;
import com.quararex.everbox.consts.FileType;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.utils.EFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class FileAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private List<FileEntry> list = null;
	/**
	 * Decoded thumbnails keyed by row position, filled lazily in getView and emptied only when
	 * decoding runs out of memory.
	 */
	private HashMap<Integer, Bitmap> bitMapList;
	
	private FileView fileView = null;
	
	public FileAdapter(LayoutInflater il, List<FileEntry> list, FileView fv) {
		this.inflater = il;
		this.list = list;
		this.fileView = fv;
		this.bitMapList = new HashMap<Integer, Bitmap>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null here and -1 from getItemId.
		return (position < list.size()) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return (position < list.size()) ? list.get(position).getId() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FileEntry item = list.get(position);

		boolean isGridView = fileView.isGridView();
		View view;
		// A recycled view is reused only when its id matches one of the two list ids. Otherwise a
		// fresh row is inflated from the grid or list layout, chosen by the mode read above.
		if (convertView != null && 
			(convertView.getId() == R.id.lvFiles || convertView.getId() == R.id.gvFiles))
			view = convertView;
		else 
		if (isGridView)
			view = inflater.inflate(R.layout.griditem, parent, false);
		else
			view = inflater.inflate(R.layout.listitem, parent, false);

		// The holder caches child lookups on the view's tag. The size and edit-time views are
		// looked up only for list rows, since grid rows skip them below.
		ItemViewHolder h = (ItemViewHolder) view.getTag();
		if (h == null) {
			h = new ItemViewHolder();
			h.imageView = (ImageView)view.findViewById(R.id.ivIcon);
			h.textView = (TextView)view.findViewById(R.id.tvCaption);
			h.mark = (ImageView)view.findViewById(R.id.ivIconMark);
			if (!isGridView) {
				h.tvFileSize = (TextView)view.findViewById(R.id.tvFileSize);
				h.tvFileEditTime = (TextView)view.findViewById(R.id.tvFileEditTime);			
			}
			view.setTag(h);
		}
		
		if(item != null) {
			// The type icon is set first, so a row with no usable thumbnail still shows it.
			h.imageView.setImageResource(EFile.getFileTypeIcon(item.getType()));
			h.textView.setText(item.getCaption());

			if (item.getType() != FileType.TYPE_DIR){
				// show the mark only when the file is already in the local cache
				final String localPath = Config.getCachePath()+ MainActivity.getInstance().getCurrentPath() +"/"+ item.getCaption();
				File file = new File(localPath);
				if(file.exists()){
					h.mark.setVisibility(View.VISIBLE);
				}else{
					h.mark.setVisibility(View.INVISIBLE);
				}
				
				// The thumbnail path mirrors the cache path: for caption a.jpg under current path
				// /docs it is the thumbnail root followed by /docs/a.jpg, while fsPath is just
				// /docs/a.jpg for the remote request.
				final String userPath = Config.getUserCacheSmallThumbnailPath() + MainActivity.getInstance().getCurrentPath()+"/"+item.getCaption();
				final String fsPath = MainActivity.getInstance().getCurrentPath()+"/"+ item.getCaption();
				File f = new File(userPath);
				if(f.exists()){
					try{
						Bitmap btp = bitMapList.get(position);
						if(btp == null){
							InputStream smallIn = new BufferedInputStream(new FileInputStream(f));
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							// A sample size of 2 halves each side, so a 200x200 thumbnail decodes
							// to 100x100, a quarter of the pixels.
							options.inSampleSize=2;
							btp = BitmapFactory.decodeStream(smallIn, null, options);
							smallIn.close();
							bitMapList.put(position, btp);
						}
						h.imageView.setImageBitmap(btp);
					}catch(OutOfMemoryError o){
						ELog.i("adapter getView OutOfMemoryError  -> "+ o.getMessage());
						// On running out of memory, every cached bitmap up to the list size is
						// recycled and the cache emptied before a collection is requested; the row
						// keeps the type icon set above.
						for(int i=0 ;i < list.size();i++){
							Bitmap btp = bitMapList.get(i);
							if(btp != null)
								btp.recycle();
							ELog.i("recycle bitmap position at: "+ " -> "+ i);
						}
						bitMapList.clear();
						System.gc();
					}catch(IOException e){
						ELog.i("adapter getView IOException  -> "+ e.getMessage());
					}
					
				}else{
					// Only names that look like images request a thumbnail. The row keeps its type
					// icon until a later call finds the file in place.
					if(EFile.isImage(item.getCaption())) {
						FileView.getFileSystem().GetSmallThumbnail(fsPath);
					}
				}
			
			}

			if (!isGridView) {
				h.tvFileSize.setText(item.getFileSize());
				h.tvFileEditTime.setText(item.getEditTime());
			}
		}

		return view;
	}

	protected class ItemViewHolder {
		public ImageView imageView;
		public TextView textView;
		public ImageView mark;
		public TextView tvFileSize;
		public TextView tvFileEditTime;
	}
}
