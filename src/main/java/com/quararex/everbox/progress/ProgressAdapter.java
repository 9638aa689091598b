/*
 * Binds the list of ProgressEntry objects to the rows of the progress screen. Each row's child
 * views are looked up once and kept in a ProgressHolder, stored as the row's tag. getView then
 * uses the entry's status and direction to pick an icon and either a live progress bar or a single
 * result line. The cancel image carries the same holder as its tag, so onClick can hand the row's
 * entry to ProgressActivity.deleteTask. updateProgress only asks the list to rebind its visible
 * rows.
 */
package com.quararex.everbox.progress;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.R;
import com.quararex.everbox.consts.ErrorCode;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.utils.DateTimeUtils;
import com.quararex.everbox.utils.EFile;

import java.util.List;

public class ProgressAdapter extends BaseAdapter implements View.OnClickListener {
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing.
		return (position < list.size()) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Same guard as getItem, giving -1 when there is no entry. Real ids come from
		// ProgressEntry.setId.
		return (position < list.size()) ? list.get(position).getId() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProgressEntry entry = list.get(position);

		View v = null;
		StringBuilder resultString = new StringBuilder();
		// Icon for the file type, set on every bind next to the status icon.
		final int fileIcon = EFile
				.getFileTypeIcon(entry.getFileType());
		// A convertView is reused only when it is non-null and its id equals R.id.lvProgresses.
		// Any other case inflates a fresh row from progressitem.
		if (convertView == null || convertView.getId() != R.id.lvProgresses) {
			v = this.inflater.inflate(R.layout.progressitem, parent, false);
		} else {
			v = convertView;
		}

		if (entry != null) {
			ProgressHolder holder = (ProgressHolder) v.getTag();
			final boolean isUpload = entry.isUpload();
			// Drawables come from MainActivity's resources, so this needs that activity alive;
			// ProgressActivity checks for it before creating the adapter.
			Resources res = MainActivity.getInstance().getResources();
			ImageView ivProgressStatus = (ImageView) v
					.findViewById(R.id.ivProgressStatus);
			ImageView ivProgressIconStatus = (ImageView) v
					.findViewById(R.id.ivProgressIconStatus);
			
			ivProgressIconStatus.setImageDrawable(res
					.getDrawable(fileIcon));
			
			// The holder's fields and listener are filled only when the row has no holder yet;
			// later binds of the same view reuse them. The cancel image's tag points back to the
			// holder, so onClick can find the entry.
			if (holder == null) {
				holder = new ProgressHolder();

				holder.pb = (ProgressBar) v.findViewById(R.id.pbProgress);
				holder.tvFile = (TextView) v.findViewById(R.id.tvProgressFile);
				holder.tvPercent = (TextView) v
						.findViewById(R.id.tvProgressPercent);
				holder.tvStartTime = (TextView) v
						.findViewById(R.id.tvProgressStartTime);
				holder.tvResult = (TextView) v.findViewById(R.id.tvProgressResult);
				holder.ibCancel = (ImageView) v
						.findViewById(R.id.btnProgressCancel);
				
				holder.pe = entry;
				holder.ibCancel.setTag(holder);
				holder.ibCancel.setOnClickListener(this);
				holder.pb.setMax(entry.getMaxProgress());
				holder.tvFile.setText(entry.getFileName());
				v.setTag(holder);
			}
			
			// Every status sets the status icon. Waiting, failed, finished and committing rows
			// show a result line, while processing rows show the bar until they reach 100 percent.
			switch (entry.getStatus()) {
			case TASK_WAIT:
				ivProgressStatus.setImageDrawable(res
						.getDrawable(R.drawable.progress_status_waiting));
				if (isUpload) {
					resultString.append(context
							.getText(R.string.progress_upload_waiting));
				} else {
					resultString.append(context
							.getText(R.string.progress_download_waiting));

				}
				holder.showResult(resultString.toString());
				break;
			case TASK_PROCESSING:
				if (isUpload) {
					ivProgressStatus.setImageDrawable(res
							.getDrawable(R.drawable.progress_status_uploading));
				} else {
					ivProgressStatus
							.setImageDrawable(res
									.getDrawable(R.drawable.progress_status_downloading));
				}

				final int percent = entry.getProgressPercent();
				// Below 100 percent the bar, percent and start time are shown. At 100 percent the
				// row looks like TASK_COMMITTING: committing text with cancel hidden.
				if (percent < 100) {
					holder.updateProgress(entry.getProgress(),
							percent,entry.getStartTime());
				} else {
					if (isUpload) {
						ivProgressStatus
								.setImageDrawable(res
										.getDrawable(R.drawable.progress_status_uploading));
					} else {
						ivProgressStatus
								.setImageDrawable(res
										.getDrawable(R.drawable.progress_status_downloading));
					}
					holder.ibCancel.setVisibility(View.GONE);
					resultString.append(context
							.getText(R.string.progress_committing));
					holder.showResult(resultString.toString());
				}
				break;
			case TASK_FAIL:
				ivProgressStatus.setImageDrawable(res
						.getDrawable(R.drawable.progress_status_fail));
				holder.ibCancel.setVisibility(View.VISIBLE);
				if (isUpload) {
					resultString.append(context
							.getText(R.string.progress_upload_task_fail));
				} else {
					resultString.append(context
							.getText(R.string.progress_download_task_fail));
				}
				
				// The result is the direction's failure prefix plus ErrorCode's text for the code.
				// For 801 the prefix is cleared, so only the code's message shows.
				final int errCode = entry.getErrorCode();
				if(errCode == 801){
					resultString.delete(0, resultString.length());
				}
				resultString.append(ErrorCode.getErrMsg(this.context,
						errCode));
						  
				holder.showResult(resultString.toString());
				break;
			case TASK_FINISH:
				ivProgressStatus.setImageDrawable(res
						.getDrawable(R.drawable.progress_status_finish));
				// Cancel is hidden here, while failed rows keep it visible so that failed tasks
				// can be deleted.
				holder.ibCancel.setVisibility(View.GONE);
				if (isUpload) {
					resultString.append(context.getText(R.string.progress_upload_task_ok));
				} else {
					resultString.append(context.getText(R.string.progress_download_task_ok));
				}
				holder.showResult(resultString.toString());
				break;

			case TASK_COMMITTING:
				if (isUpload) {
					ivProgressStatus
							.setImageDrawable(res
									.getDrawable(R.drawable.progress_status_uploading));
				} else {
					ivProgressStatus
							.setImageDrawable(res
									.getDrawable(R.drawable.progress_status_downloading));
				}
				holder.ibCancel.setVisibility(View.GONE);
				resultString.append(context
						.getText(R.string.progress_committing));
				holder.showResult(resultString.toString());
				break;
			default:
				break;
			}
		}

		return v;
	}

	private List<ProgressEntry> list = null;
	private LayoutInflater inflater;
	private ProgressActivity context = null;

	public ProgressAdapter(LayoutInflater inflater,
			List<ProgressEntry> progressList, ProgressActivity context) {
		this.context = context;

		list = progressList;
		this.inflater = inflater;
	}

	/**
	 * Rebinds every visible row from the current list. The activity calls it after timer ticks,
	 * retries and deletes.
	 */
	public void updateProgress() {
		notifyDataSetChanged();
	}

	/**
	 * Handles the cancel image, whose holder tag set in getView carries the entry. deleteTask
	 * decides whether confirmation is needed.
	 */
	public void onClick(View v) {
		final ProgressHolder holder = (ProgressHolder) v.getTag();
		if (holder == null) {
			ELog.d("holder is null");
			return;
		}
		final ProgressEntry pe = holder.pe;
		this.context.deleteTask(pe);
	}

	/**
	 * Cached child views of one row, plus the entry bound when the holder was made.
	 */
	protected class ProgressHolder {
		public ProgressBar pb;
		public TextView tvFile;
		public TextView tvPercent;
		public TextView tvStartTime;
		public TextView tvResult;
		public ImageView ibCancel;
		public ProgressEntry pe;

		/**
		 * Switches the row to text-only mode: bar, time and percent are hidden and the result is
		 * shown.
		 */
		public void showResult(String msg) {
			pb.setVisibility(View.GONE);
			tvStartTime.setVisibility(View.GONE);
			tvPercent.setVisibility(View.GONE);
			tvResult.setVisibility(View.VISIBLE);
			tvResult.setText(msg);
		}

		/**
		 * The reverse of showResult. p is a raw count against the bar's max, which was set from
		 * getMaxProgress. percent is only printed, so 42 becomes "42%".
		 */
		public void updateProgress(int p, int percent, long startTime) {
			pb.setVisibility(View.VISIBLE);
			tvStartTime.setVisibility(View.VISIBLE);
			tvPercent.setVisibility(View.VISIBLE);
			tvResult.setVisibility(View.GONE);
			pb.setProgress(p);
			tvStartTime.setText(DateTimeUtils.getDateTime(startTime, "yyyy-MM-dd HH:mm:ss"));
			tvPercent.setText(percent + "%");
		}

	}
}
