/*
 * Feeds the local file picker's list with one row per FileEntry, showing only the type icon and
 * caption, with no thumbnails, sizes or cache marks.
 */
package com.quararex.everbox.fileviewer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararex.everbox.R;
import com.quararex.everbox.utils.EFile;

import java.util.List;

public class SelectiveFileAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private List<FileEntry> list = null;
	
	public SelectiveFileAdapter(LayoutInflater il, List<FileEntry> list) {
		this.inflater = il;
		this.list = list;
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

		View view;
		// A recycled view is reused only when its id equals the picker list's id. Otherwise a
		// fileitem row is inflated, and its holder is created once and stored in the tag.
		if (convertView != null && 
			convertView.getId() == R.id.lvLocalFile)
			view = convertView;
		else 
			view = inflater.inflate(R.layout.fileitem, parent, false);

		ItemViewHolder h = (ItemViewHolder) view.getTag();
		if (h == null) {
			h = new ItemViewHolder();
			h.imageView = (ImageView)view.findViewById(R.id.ivIcon);
			h.textView = (TextView)view.findViewById(R.id.tvCaption);
			view.setTag(h);
		}
		
		if(item != null) {
			h.imageView.setImageResource(EFile.getFileTypeIcon(item.getType()));
			h.textView.setText(item.getCaption());
		}
		return view;
	}
	
	protected class ItemViewHolder {
		public ImageView imageView;
		public TextView textView;
	}

}
