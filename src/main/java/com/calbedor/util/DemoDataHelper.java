/*
 * Clears leftover demo-data directories from the root of external storage and holds a private
 * routine that copies an input stream into a file. The copy routine closes both streams itself.
 */
package com.calbedor.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * DemoDataHelper
 *
 */
public class DemoDataHelper {

	/**
	 * initDemoData:(删除/sdcard 下旧的demo数据目录)
	 *
	 */
	public static void initDemoData(Context _context) throws Exception {
		// The external storage root is used directly, without checking whether storage is mounted.
		String sSdcardFile = Environment.getExternalStorageDirectory().getAbsolutePath();
        // This is the parent directory of FilePathHelper.getDemoFilePath(), so deleting it also
        // removes that path.
        String sOldDemodataPath = sSdcardFile +  File.separator + FilePathHelper.FILE_NAME_DATA_ROOT;
        CMyLog.i("###","old path:"+sOldDemodataPath);
		if(FileHelper.fileExists(sOldDemodataPath)){
			FileHelper.deleteDir(new File(sOldDemodataPath));
		}
        // A second legacy directory, checked and deleted the same way as the first.
        String sOldDemoDataPath2 = sSdcardFile + File.separator +"wjb";
        if(FileHelper.fileExists(sOldDemoDataPath2)){
            FileHelper.deleteDir(new File(sOldDemoDataPath2));
        }
	}
	
	/**
	 * 复制demo数据到/scard下
	 * @param _inputStream
	 * @param _sTargetFilePath
	 * @throws Exception
	 */
	private static void copyDemoDataToSdcard(InputStream _inputStream,String _sTargetFilePath)
		throws Exception{
		FileOutputStream fos = null;
		try{
			// The data is copied in 4096-byte chunks.
			byte[] b = new byte[4096];
			int nLen=0;
			fos = new FileOutputStream(new File(_sTargetFilePath));
			// read returns -1 at end of stream, which ends the loop. For a non-empty buffer it
			// returns at least one byte otherwise.
			while((nLen = _inputStream.read(b,0,b.length)) > 0 ){
				fos.write(b,0,nLen);
			}
			fos.flush();
		}catch(Exception ex){
			// The exception is wrapped and rethrown with the original kept as its cause.
			throw new Exception("\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3\ufffd\ufffd"+ ex.getMessage(),ex);
		}finally{
			// Close failures are swallowed so they cannot replace an exception already being
			// thrown. Because this method closes the caller's input stream too, it takes ownership
			// of that stream.
			try{
				if(fos != null){
					fos.close();
				}
			}catch(Exception ex){
			}
			try{
				if(_inputStream != null){
					_inputStream.close();
				}
			}catch(Exception ex){
			}
		}
	}
	
}
