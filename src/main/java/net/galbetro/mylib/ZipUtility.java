/*
 * Extracts each entry of a zip archive into the archive's own directory on an AsyncTask thread.
 * The constructor reads the archive once to count its entries into total_num; getFilesInZip clears
 * the flags and starts the task, which raises now_file after each written entry. Callers poll
 * now_file against total_num and check fError once fRun turns false.
 */
package net.galbetro.mylib;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtility extends AsyncTask<Void, Void, Boolean>{
	public String FileName;
	public String DirName;
	public int now_file;	//処理中のファイル番号
	public int total_num;	//全ファイル数
	public boolean fRun, fError;

	//コンストラクタ
	public ZipUtility(String dir_name, String file_name){
		DirName   = dir_name;
		FileName = file_name;
		now_file  = 0; 
		total_num = 0;

		// On an open or read failure, total_num keeps the count reached so far, possibly 0, and
		// the exception is only printed.
		try(ZipInputStream zis = new ZipInputStream(new FileInputStream(DirName + "/" + FileName))){
			ZipEntry ze = null;
	        while ((ze = zis.getNextEntry()) != null) {
				total_num++;
			}
	        zis.closeEntry();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void getFilesInZip(){
		fRun = true;
		fError = false;
		now_file = 0;
		execute();
	}

	@Override
	protected void onPreExecute(){}
	@Override
	protected Boolean doInBackground(Void... params){
		try(ZipInputStream zis = new ZipInputStream(new FileInputStream(DirName + "/" + FileName))){
			ZipEntry ze = null;
			while ((ze = zis.getNextEntry()) != null) {
				String fileName = ze.getName();

				// ディレクトリ部分を除いたファイル名だけで展開する
				File unknownPath = new File(fileName);
				// Same-named entries in different folders write to one output file, and the later
				// entry replaces the earlier.
				String knownName = unknownPath.getName();
				try(BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(DirName + "/" + knownName))){
					int count;
					byte[] buf = new byte[1024];
					while ((count = zis.read(buf)) != -1) {
						bos.write(buf, 0, count);
					}
				}
				now_file++;
			}
			zis.closeEntry();
		} catch (FileNotFoundException e) {
			fError= true;
			e.printStackTrace();
		} catch (IOException e) {
			fError= true;
			e.printStackTrace();
		}
		// The result is always true, so fError is the only failure signal.
		fRun = false;

		return true;
	}
	@Override
	protected void onPostExecute(Boolean result){}
}
