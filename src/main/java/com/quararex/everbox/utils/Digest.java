/*
 * Computes SHA-1 digests, either of a byte array in one call or of up to sz bytes streamed from a
 * file in 10240-byte chunks that a ProgressTask can cancel.
 */
package com.quararex.everbox.utils;

import com.quararex.everbox.log.ELog;
import com.quararex.everbox.progress.ProgressTask;

import java.io.FileInputStream;
import java.security.MessageDigest;

public class Digest {
    public static byte[] SHA1(byte[] input)
            throws Exception {
        MessageDigest messageDigest;
        messageDigest = MessageDigest.getInstance("SHA1");
        messageDigest.update(input);
        return messageDigest.digest();
    }
    
        
    public static byte[] SHA1(ProgressTask task, FileInputStream fs, int sz)
            throws Exception {
        ELog.d("sha1 begins... toReadSize: " + sz);
        int num = 0;
        MessageDigest messageDigest;
        messageDigest = MessageDigest.getInstance("SHA1");
        int toReadSize = sz;
        int numToRead;
        int readCount;
        // Ends on cancellation, end of stream or any short read, and in each case returns the
        // digest of the bytes consumed so far; e.g. sz 25000 reads 10240, 10240 and 4520, num 3.
        while (toReadSize > 0 && (task == null || !task.taskCancelled())) {
            if (toReadSize < 10240)
                numToRead = toReadSize;
            else
                numToRead = 10240;
            byte[] buffer = new byte[numToRead];
            readCount = fs.read(buffer);
            if (readCount == -1)
                break; // end of stream
            if (readCount != numToRead) { // error
                ELog.e("sha1 error! it should read " + numToRead + " but only read " + readCount);
                break;
            } else {
                messageDigest.update(buffer, 0, readCount); // both ok
                toReadSize -= readCount;
                num ++;
            }
        }
        ELog.d("sha1 end ... num: " + num);
        return messageDigest.digest();
    }
    
    public static byte[] SHA1(FileInputStream fs, int sz)
            throws Exception {
        // A null task means the loop never checks for cancellation.
        return SHA1(null, fs, sz);
    }
}
