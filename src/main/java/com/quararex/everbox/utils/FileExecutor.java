package com.quararex.everbox.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.quararex.everbox.R;
import com.quararex.everbox.consts.FileType;
import com.quararex.everbox.log.ELog;

public class FileExecutor {
    public static void openWith(Context context, String path, FileType type){
        ELog.d("open file:" + path);
        String extension = EFile.getFileExtension(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimetype = null;
        switch (type) {
            case TYPE_FILE_VIDEO:
                mimetype = "video/*";
                break;
            default:
                mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                ELog.d("mineType: " + mimetype);
                break;
        }
        if(mimetype == null){
            mimetype = "*/*";
        }
        intent.setDataAndType(Uri.parse("file://"+path), mimetype);
        try{
            context.startActivity(intent);
        }catch(ActivityNotFoundException e){
            if(!mimetype.equals("*/*")){
                mimetype = "*/*";
                intent.setDataAndType(Uri.parse("file://"+path), mimetype);
                try{
                    context.startActivity(intent);
                }catch(ActivityNotFoundException e2){
                    ToastUtils.showLongToast(EFile.extractFileName(path) + " " + context.getString(R.string.error_msg_app_not_exist));
                }
            }else{
                //没有应用程序能打开则提示错误信息
                ToastUtils.showLongToast(EFile.extractFileName(path) + " " + context.getString(R.string.error_msg_app_not_exist));
            }
        }catch(Exception e){
            // Other launch failures are only logged, and the user sees no message.
            ELog.e("Exception: " + e.getMessage());
        }
    }
}
