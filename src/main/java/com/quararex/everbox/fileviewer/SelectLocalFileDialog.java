/*
 * Lets the user browse local storage from the configured root and pick a file to upload into the
 * current remote folder. seekToLocalDir lists and sorts a folder into a SelectiveFileAdapter.
 * onItemClick moves currentDir up or down and relists it, and selectFile confirms the choice
 * before passing the local and remote paths to MainActivity. currentDir is the shared state from
 * which every step builds its paths.
 */
package com.quararex.everbox.fileviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.R;
import com.quararex.everbox.config.Config;
import com.quararex.everbox.consts.FileType;
import com.quararex.everbox.fs.UploadTask;
import com.quararex.everbox.utils.EFile;
import com.quararex.everbox.utils.MiscUtils;
import com.quararex.everbox.utils.ToastUtils;

import java.util.Collections;
import java.util.List;

public class SelectLocalFileDialog extends Dialog
	implements AdapterView.OnItemClickListener {

	private ListView lvLocalFile;
	private Context context = null;
	
	/**
	 * The folder on display: onItemClick updates it before relisting, and selectFile joins
	 * captions onto it.
	 */
	private String currentDir = "";
	
	public SelectLocalFileDialog(Context context) {
		super(context, R.style.Theme_SelectLocalFile);
		this.context = context;
		currentDir = Config.getLocalFileRootPath();
		setContentView(R.layout.filedialog);
		
		lvLocalFile = (ListView)findViewById(R.id.lvLocalFile);
		lvLocalFile.setOnItemClickListener(this);
		
		seekToLocalDir(currentDir);
	}
	
	public void seekToLocalDir(String dir)
	{
		if(!MiscUtils.isSDCardPresent()){
			ToastUtils.showLongToast(context, R.string.sdcard_not_exist);
		}else{
			List<FileEntry> list = EFile.getLocalFiles(dir);
			// Sorting runs before the back entry is added, so that entry stays at index 0 rather
			// than being ordered among folders. The root check below reads currentDir, not dir, so
			// callers pass currentDir itself.
			Collections.sort(list);
			
			// below the root, offer an entry to go one level up
			if (!currentDir.equals(Config.getLocalFileRootPath()))
			{
				FileEntry item = new FileEntry(-1, MainActivity.getInstance().getText(R.string.dir_back_uplevel).toString(),
						FileType.TYPE_BACK);
				list.add(0, item);
			}
			
			SelectiveFileAdapter adapter = new SelectiveFileAdapter(getLayoutInflater(), list);
			lvLocalFile.setAdapter(adapter);
		}
	}
	
	public void selectFile(final String caption)
	{	
		final MainActivity ma = MainActivity.getInstance();
		new AlertDialog.Builder(ma).setTitle(R.string.upload_file)
		.setMessage(R.string.dlg_str_upload_msg)
		.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SelectLocalFileDialog.this.dismiss();
						
						// For caption a.txt the local path is currentDir plus /a.txt, and the
						// remote one is the current remote folder plus /a.txt.
						String path = currentDir + "/" + caption;
						String remoteFile = ma.getCurrentPath() + "/" + caption;
						ma.uploadFile(path, remoteFile, UploadTask.UploadType.UPLOAD_LOCAL_FILE);
					}
				})
		.setNegativeButton(R.string.btn_cancel, null)
		.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FileEntry item = (FileEntry) lvLocalFile.getItemAtPosition(position);
		
		switch(item.getType()) {
			case TYPE_BACK:
				currentDir = EFile.getLocalParentPath(currentDir);
				seekToLocalDir(currentDir);
				break;
			case TYPE_DIR:
				// Entering folder pics from currentDir D makes it D/pics, while the back entry
				// instead takes the parent path.
				currentDir += ("/" + item.getCaption());
				seekToLocalDir(currentDir);
				break;
			default:
				selectFile(item.getCaption());
				break;
		}
	}

}
