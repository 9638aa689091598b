/*
 * Feeds a list view with search hits. Each row shows a type icon, the name, the formatted size and
 * edit time, and for files a mark that is visible when a copy exists under the local cache path.
 * getView reuses recycled rows and caches their child views in a holder tag. Decoded icons are
 * kept per file type, so each type's raw resource is decoded at most once for the adapter's life.
 */
package com.quararex.everbox.Search;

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
import com.quararex.everbox.utils.EFile;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter
{
	
	/**
	 * The caller's list is kept by reference, and addItem appends to that same list; a null list
	 * is replaced by an empty one.
	 */
	private List<SearchEntry> list;
	/**
	 * One decoded bitmap per FileType, filled lazily in getView.
	 */
	private HashMap<FileType, Bitmap> typeIconCache;
	private LayoutInflater inflater;

	public SearchResultAdapter(LayoutInflater inflater,
			List<SearchEntry> list)
	{
		this.inflater = inflater;
		this.typeIconCache = new HashMap<FileType, Bitmap>();

		if (list == null)
		{
			this.list = new ArrayList<SearchEntry>();
		} else
		{
			this.list = list;
		}
	}

	public void addItem(List<SearchEntry> list) {
		this.list.addAll(list);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Positions at or past the end return null instead of reaching list.get.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// Every SearchEntry reports id 1, so in-range items all get id 1 and positions past the
		// end get -1.
		return position < list.size() ? list.get(position).getId() : -1;
	}
	
	protected class ItemViewHolder
	{
		public ImageView imageView;
		public TextView textView;
		public ImageView mark;
		public TextView tvFileSize;
		public TextView tvFileEditTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchEntry item = list.get(position);
		
		View view = null;
		// A recycled view is reused only when its id is lvFiles or gvFiles; any other convertView
		// is dropped and a new search_listitem row is inflated.
		if (convertView != null
				&& (convertView.getId() == R.id.lvFiles || convertView.getId() == R.id.gvFiles))
		{
			view = convertView;
		} else
		{
			view = inflater.inflate(R.layout.search_listitem, parent, false);
		}
		// The holder in the view tag lets findViewById run only once per inflated row.
		ItemViewHolder holder = (ItemViewHolder) view.getTag();
		if (holder == null)
		{
			holder = new ItemViewHolder();
			
			holder.imageView = (ImageView)view.findViewById(R.id.ivIcon);
			holder.textView = (TextView)view.findViewById(R.id.tvCaption);
			holder.mark = (ImageView)view.findViewById(R.id.ivIconMark);
			holder.tvFileSize = (TextView) view.findViewById(R.id.tvFileSize);
			holder.tvFileEditTime = (TextView) view.findViewById(R.id.tvFileEditTime);

			view.setTag(holder);
		}
		
		if (item != null)
		{
			// Icons are looked up by type first; on a miss the raw icon resource is decoded at
			// full size (sample size 1) and stored.
			Bitmap btp = this.typeIconCache.get(item.getType());
			if (btp == null)
			{
				InputStream is = MainActivity.getInstance().getResources()
						.openRawResource(EFile.getFileTypeIcon(item.getType()));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				btp = BitmapFactory.decodeStream(is, null, options);
				
				this.typeIconCache.put(item.getType(), btp);
			}

			holder.imageView.setImageBitmap(btp);
			holder.textView.setText(item.getName());
			
			// Directories skip this block, so their mark keeps whatever visibility the row already
			// had.
			if (item.getType() != FileType.TYPE_DIR)
			{
				// The cache path and the entry path are joined with a slash, e.g. "/cache" and
				// "docs/a.txt" give "/cache/docs/a.txt".
				String localPath = Config.getCachePath() + "/" + item.getPath();
				File file = new File(localPath);
				if (file.exists())
				{
					holder.mark.setVisibility(View.VISIBLE);

				} else
				{
					holder.mark.setVisibility(View.INVISIBLE);
				}
			}
			
			holder.tvFileSize.setText(item.getFileSize());
			holder.tvFileEditTime.setText(item.getEditTime());
		}
		
		return view;
	}
	
	
}
