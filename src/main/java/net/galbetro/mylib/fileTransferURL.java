/*
 * Moves data over HTTP with Apache HttpClient and app-private files. startDL POSTs to a URL on its
 * own thread, keeps the body in tempData and writes it to a file. startUP POSTs a file's bytes,
 * and sendRequest GETs a URL as text; both of these block the caller. doInBackground picks one of
 * the three by a numeric code, and callers poll fDL_Done and fUL_Done for completion.
 */
package net.galbetro.mylib;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class fileTransferURL extends AsyncTask<String, Integer, String>{
	public boolean fDownload;
	public boolean fUpload;
	public boolean fError;
	String filename;
	Activity app;
	/**
	 * fDL_Done is set by both startDL and sendRequest, so it can't tell which of them finished.
	 */
	public boolean fDL_Done, fUL_Done;
	public String retValue;
	public byte[] tempData;

	String t_name,t_toURL;

	// コンストラクタ
	public fileTransferURL(Activity ac) {
		app = ac;
		filename = null;
		fDownload = false;
		fUpload = false;
		fError = false;
	}
	// コンストラクタ

	// ダウンロード
	public void startDL(String file, String toURL){
		tempData = null;
		fDL_Done = false;

		t_name  = file;
		t_toURL = toURL;
		// The download runs on its own thread and startDL returns at once. fDL_Done turns true
		// only after the body is stored or the attempt fails. The thread reads this call's own
		// file and URL, not the fields a later call overwrites.
		new Thread(){
			@Override
			public void run(){

				try{
					HttpPost request = new HttpPost(toURL);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse res = httpClient.execute(request);

					int responseCode = res.getStatusLine().getStatusCode();
					// Any status but 200 is thrown into the catch below and ends like a network
					// failure, with tempData null.
					if(responseCode == HttpStatus.SC_OK ){
						tempData = EntityUtils.toByteArray(res.getEntity());
					}else{
						throw new Exception("HTTP Status Error!");
					}
				}catch(Exception e){
					System.out.println("fileTransfer_download:Error!:" + e.toString());
					tempData = null;
				}
				if(tempData != null && file != null){
					try{
						// Context.MODE_PRIVATE replaces any existing app-private
						// file of that name.
						OutputStream o = app.openFileOutput(file,Context.MODE_PRIVATE);
						o.write(tempData);
						o.close();
					}catch(Exception e){
						System.out.println("fileTransfer_download:fileopen_error:" + e.toString());
						// Data that could not be stored counts as a failed download.
						tempData = null;
					}
				}
				fDL_Done = true;
			}
		}.start();
	}
	// ダウンロード

	// アップロード
	public void startUP(String file, String toURL){
		fUL_Done    = false;

		byte[] binaryData;
		try{
			InputStream in       = app.openFileInput(file);
			binaryData = new byte[in.available()];
			in.read(binaryData);
			in.close();
		}catch(Exception e){
			binaryData  =  null;
		}
		// This early return skips the flag at the end, so fUL_Done stays false when the file can't
		// be read.
		if(binaryData == null){
			System.out.println("fileTransfer_upload:Error!");
			return;
		}else{
			try{
				HttpPost httpPost = new HttpPost(toURL);
				HttpClient httpclient = new DefaultHttpClient();

				ByteArrayEntity entity = new ByteArrayEntity(binaryData);
				// Unchunked, the whole byte array goes out with a Content-Length header.
				entity.setChunked(false);
				entity.setContentType("application/octet-stream");
				httpPost.setEntity(entity);

				HttpResponse response = httpclient.execute(httpPost);
				
				// ステータスコードが200の場合は正常に接続されている
				int responseCode = response.getStatusLine().getStatusCode();
				if (responseCode == HttpStatus.SC_OK) {
					System.out.println("fileTransfer_upload:" + EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
				} else {
					// A non-200 reply is only printed by the catch; fUL_Done still becomes true,
					// so the flag marks completion, not success.
					throw new Exception("");
				}
			} catch (Exception e) {
				System.out.println("fileTransfer_upload:Error!:" + e.toString());
			}
		}
		fUL_Done = true;
	}
	// アップロード

	public String sendRequest(String url)
	{
		fDL_Done = false;
		String result=null;

		try {
			HttpGet httpGet = new HttpGet(url);

			// HttpClientを使ってリクエストを発行
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpGet);

			/*
			 * ステータスコードとレスポンス文字列の処理
			 *   ステータスコードは使用しませんが一応取り出しています。
			 */
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// The body is returned whatever the status code; any exception yields null instead.
			result = EntityUtils.toString(entity);
			entity.consumeContent();

			httpClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			System.out.println("sendRequest:Error!:" + e.toString());
			result = null;
		}
		fDL_Done = true;

		return result;
	}

	// ダウンロード・アップロード処理を停止
	public void stop(){
		// Only clears flags: a thread started by startDL keeps running and sets fDL_Done true
		// again when it ends.
		fDownload = false;
		fUpload   = false;
		fUL_Done  = false;
		fDL_Done  = false;
	}

	@Override
	protected String doInBackground(String... params) {
		String ret = null;
		// params needs three strings: an operation code, a file name and a URL.
		String p1 = params[0];
		String p2 = params[1];
		String p3 = params[2];
		int rpc = Integer.parseInt(p1);
		// Example: {"1", "a.bin", url} uploads a.bin, {"2", any, url} stores the GET body in
		// retValue, and any other number downloads; a non-numeric code throws
		// NumberFormatException.
		switch(rpc){
		case 1://upload
			startUP(p2,p3);
			break;
		case 2://obtain
			ret = sendRequest(p3);
			retValue = ret;
			break;
		default://download
			// Only the obtain case returns a body; here null comes back at once, since startDL
			// only starts its thread.
			startDL(p2,p3);
			break;
		}
		return ret;
	}
}
