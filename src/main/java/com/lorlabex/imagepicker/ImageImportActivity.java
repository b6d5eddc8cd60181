/*
 * Imports one image from the camera (type 0) or the gallery (type 1), crops it to the size the
 * caller asked for, saves it as a JPEG and reports its path to a Unity game object. onCreate reads
 * the caller's extras and checks permissions. startWork then opens the camera or gallery, and
 * onActivityResult chains capture or pick, then crop, then save, then notifyImageImportResult.
 * Every stage reads or writes one shared temp file from getTempOutputFilePath. m_requestProcessed
 * makes only the first result count. When no Unity activity is alive, a successful image is
 * uploaded as multipart/form-data to the caller's URL.
 */
package com.lorlabex.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.lorlabex.tools.premission.PermissionUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImageImportActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{
	/**
	 * Request code sent with the system permission request; onRequestPermissionsResult does not
	 * compare it, so it treats every callback as the answer to this request.
	 */
	private static final int REQUEST_PERMISSION_CODE = 0x00000001;
	/**
	 * Not final because onCreate replaces both arrays with PermissionUtil.compatiblePermissions
	 * output, and being static, the replaced arrays stay for later instances in the same process.
	 */
	private static String[] ALL_PERMISSIONS_FOR_CAPTURE_IMAGE = new String[]{
		Manifest.permission.CAMERA
	};
	private static String[] ALL_PERMISSIONS_FOR_PICK_IMAGE = new String[]{
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.READ_EXTERNAL_STORAGE
	};

	/**
	 * The three request codes select the branch in onActivityResult, so they must stay distinct
	 * from each other.
	 */
	protected int REQUEST_CODE_IMAGE_CAPTURE = 2000;
	protected int REQUEST_CODE_IMAGE_PICK = 2001;
	protected int REQUEST_CODE_IMAGE_CROP = 2002;
	protected String LOG_SCHEME = "TestCamera";

	/**
	 * 0 means capture and 1 means pick; startWork finishes at once for any other value, and
	 * requestPermissions uses the camera set for every value except 1.
	 */
	protected int m_workType = 0;
	/**
	 * These defaults are always overwritten in onCreate, which falls back to 128 when the extra is
	 * missing; the width and height become both the crop aspect ratio and the crop output size.
	 */
	protected int m_outputImageWidth = 256;
	protected int m_outputImageHeight = 256;
	/**
	 * Lets notifyImageImportResult act only once, so a later success or failure cannot send a
	 * second callback or finish twice.
	 */
	protected boolean m_requestProcessed = false;
	protected String m_callbackGameObjectName;
	protected String m_callbackFunctionName;
	/**
	 * The URL and token are read only by the upload path that runs when Unity is not alive.
	 */
	protected String m_url;
	protected String m_token;
	/**
	 * Caller-supplied UI text for the permission dialog, the denial toast and the confirm button.
	 */
	protected String m_languagePermissionDesc;
	protected String m_languagePermissionFailed;
	protected String m_languageConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must run before requestPermissions below, which reads these arrays.
		ALL_PERMISSIONS_FOR_CAPTURE_IMAGE = PermissionUtil.compatiblePermissions(ALL_PERMISSIONS_FOR_CAPTURE_IMAGE);
		ALL_PERMISSIONS_FOR_PICK_IMAGE = PermissionUtil.compatiblePermissions(ALL_PERMISSIONS_FOR_PICK_IMAGE);

		Intent intent = getIntent();
		m_workType = intent.getIntExtra("type", 0);
		m_outputImageWidth = intent.getIntExtra("width", 128);
		m_outputImageHeight = intent.getIntExtra("height", 128);
		m_callbackGameObjectName = intent.getStringExtra("gameobject");
		m_callbackFunctionName = intent.getStringExtra("function");
		m_url = intent.getStringExtra("url");
		m_token = intent.getStringExtra("token");
		m_languagePermissionDesc = intent.getStringExtra("language_permission_desc");
		m_languagePermissionFailed = intent.getStringExtra("language_permission_failed");
		m_languageConfirm = intent.getStringExtra("language_confirm");

		Log.d(LOG_SCHEME, m_url == null ? "null url" : m_url);

		// After the process is rebuilt, the fields above are reloaded from the same intent, so the
		// camera, gallery or crop result still pending arrives in onActivityResult and continues
		// the flow without starting a new request.
		if (savedInstanceState != null && savedInstanceState.getBoolean("low_memory_killed"))
		{
			// 进程被系统回收后重建时走这里逻辑,不再重复发起拍照或者选图请求
			Log.d(LOG_SCHEME, "recreate after low memory killed");
		}
		else
		{
			Log.d(LOG_SCHEME, "onCreate");
			m_requestProcessed = false;
			// When everything is already granted the work starts now; otherwise the dialog path
			// ends in onRequestPermissionsResult, which calls startWork.
			if (requestPermissions()) { startWork(); }
		}

		// A bare placeholder screen with a text label, visible behind the camera, gallery or crop
		// screens and while an upload runs.
		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		TextView tv = new TextView(this);
		tv.setText("Uploading...");
		tv.setTextSize(10);
		tv.setGravity(Gravity.CENTER);
		rl.addView(tv);
		addContentView(rl, layoutParams);
		setContentView(rl);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Any bundle handed back to onCreate carries this flag, which is how onCreate tells a
		// rebuild apart from a fresh launch.
		outState.putBoolean("low_memory_killed", true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns true only when every permission in the chosen set is granted. Otherwise it shows a
	 * non-cancelable dialog whose confirm button fires the system request and returns false, and
	 * the answer arrives later in onRequestPermissionsResult.
	 */
	public boolean requestPermissions()
	{
		Log.d(LOG_SCHEME, "requestPermissions");
		boolean needRequestPermission = false;
		String[] allNeedPermissions = ALL_PERMISSIONS_FOR_CAPTURE_IMAGE;
		if (m_workType == 1)
		{
			allNeedPermissions = ALL_PERMISSIONS_FOR_PICK_IMAGE;
		}
		for (String permission : allNeedPermissions)
		{
			if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
			{
				needRequestPermission = true;
				// A single missing permission is enough; the whole set is still requested.
				break;
			}
		}
		if (needRequestPermission)
		{
			final String[] permissionsToRequest = allNeedPermissions;
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
											  .setMessage(m_languagePermissionDesc)
											  .setPositiveButton(
												  m_languageConfirm,
												  new DialogInterface.OnClickListener()
												  {
													  @Override
													  public void onClick(DialogInterface dialogInterface, int i)
													  {
														  ActivityCompat.requestPermissions(
															  ImageImportActivity.this,
															  permissionsToRequest,
															  REQUEST_PERMISSION_CODE
														  );
													  }
												  }
											  )
											  .setCancelable(false);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			Log.d(LOG_SCHEME, "requestPermissions return false");
			return false;
		}
		else
		{
			Log.d(LOG_SCHEME, "requestPermissions return true");
			return true;
		}
	}

	/**
	 * Type 0 opens the camera and type 1 opens the gallery, both with the stored output size; any
	 * other type finishes without sending a callback.
	 */
	public void startWork()
	{
		Log.d(LOG_SCHEME, "startWork");
		switch (m_workType)
		{
			case 0:
			{
				Log.d(LOG_SCHEME, "requestCaptureImage");
				requestCaptureImage(m_outputImageWidth, m_outputImageHeight);
			}
			break;
			case 1:
			{
				Log.d(LOG_SCHEME, "requestPickImage");
				requestPickImage(m_outputImageWidth, m_outputImageHeight);
			}
			break;
			default:
			{
				finish();
			}
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Starts as true, so an empty permissions array counts as fully granted and leads to
		// startWork.
		boolean allPermissionsGranted = true;
		for (int i = 0; i < permissions.length; ++i)
		{
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
			{
				allPermissionsGranted = false;
				Log.d(LOG_SCHEME, permissions[i] + "is not granted");
			}
			else
			{
				Log.d(LOG_SCHEME, permissions[i] + "is granted");
			}
		}
		if (allPermissionsGranted)
		{
			startWork();
		}
		else
		{
			// Denial reports failure with an empty path, and that call also finishes the activity.
			Toast.makeText(this, m_languagePermissionFailed, Toast.LENGTH_LONG).show();
			notifyImageImportResult(false, "");
		}
	}

	public void requestCaptureImage(final int width, final int height)
	{
		// runOnUiThread runs the action at once when called on the UI thread, and otherwise posts
		// it there.
		this.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					_requestCaptureImage(width, height);
				}
			}
		);
	}

	public void requestPickImage(final int width, final int height)
	{
		this.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					_requestPickImage(width, height);
				}
			}
		);
	}

	/**
	 * Always returns the same image_import/temp.jpg path, in app-specific external storage when it
	 * is mounted and in internal storage otherwise, so each import overwrites the file from the
	 * one before.
	 */
	protected String getTempOutputFilePath()
	{
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			dir = this.getExternalFilesDir("image_import");
		}
		else
		{
			File parentDir = getFilesDir();
			dir = new File(parentDir, "image_import");
		}
		// Creates the folder on first use so that later writes to temp.jpg can succeed.
		if (dir != null && (dir.exists() == false || dir.isDirectory() == false))
		{
			dir.mkdirs();
		}
		String absPath = dir + "/temp.jpg";
		Log.d("sdk-log", "[ImageImportActivity|getTempOutputFilePath]==> " + absPath);
		return absPath;
	}

	/**
	 * Makes sure the temp file exists, then wraps it in a FileProvider content URI. The authority
	 * must match a FileProvider declared as the package name plus "_importer_provider".
	 */
	protected Uri getTempOutputUri()
	{
		Log.d(LOG_SCHEME, "getTempOutputUri");
		File file = new File(getTempOutputFilePath());
		try
		{
			if (file.exists() == false)
			{
				file.createNewFile();
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_SCHEME, "[ImageImportActivity|getTempOutputUri]==> create new file failed", e);
		}
		return FileProvider.getUriForFile(this, getPackageName() + "_importer_provider", file);
	}

	/**
	 * The width and height are stored because requestCropImage reads them after the camera
	 * returns.
	 */
	protected void _requestCaptureImage(int width, int height)
	{
		try
		{
			m_outputImageWidth = width;
			m_outputImageHeight = height;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				Uri outputFileUri = getTempOutputUri();
				this.grantUriPermission(this.getPackageName(), outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			}
			else
			{
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getTempOutputFilePath())));
			}
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE);
		}
		catch (Exception e)
		{
			Log.e(LOG_SCHEME, "open camera failed!", e);
			notifyImageImportResult(false, "");
			Toast.makeText(this, "open camera failed!", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	protected void _requestPickImage(int width, int height)
	{
		try
		{
			m_outputImageWidth = width;
			m_outputImageHeight = height;
			// Deletes the previous temp image, so a stale file cannot stand in for the new pick;
			// onActivityResult later copies the picked image into this path.
			File temp = new File(getTempOutputFilePath());
			if (temp.exists())
			{
				temp.delete();
			}

			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			startActivityForResult(intent, REQUEST_CODE_IMAGE_PICK);
		}
		catch (Exception e)
		{
			Log.e(LOG_SCHEME, "open albun failed", e);
			notifyImageImportResult(false, "");
			Toast.makeText(this, "open album failed!", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Uses the crop action with aspect ratio equal to output size, so 256x256 gives a 1:1 square
	 * at 256 by 256 pixels. It asks for the bitmap in the result extras and also for output
	 * written back to the same URI, and onActivityResult tries the extras first.
	 */
	protected void requestCropImage(Uri imageUri)
	{
		try
		{
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", m_outputImageWidth);
			intent.putExtra("aspectY", m_outputImageHeight);
			intent.putExtra("outputX", m_outputImageWidth);
			intent.putExtra("outputY", m_outputImageHeight);
			intent.putExtra("return-data", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);
		}
		catch (Exception e)
		{
			Log.e(LOG_SCHEME, "error: requestCropImage", e);
			Toast.makeText(this, "crop image not supported", Toast.LENGTH_SHORT).show();
			// no crop on this device: the image goes on as it is
			notifyImageImportResult(true, getTempOutputFilePath());
		}
	}

	/**
	 * Replaces the file with a quality-100 JPEG and returns false on any exception. A null bitmap
	 * makes compress throw inside the try, so it also yields false.
	 */
	protected boolean saveBitmapToFile(Bitmap bitmap, String fileName)
	{
		try
		{
			File temp = new File(fileName);
			if (temp.exists())
			{
				temp.delete();
			}
			temp.createNewFile();
			FileOutputStream fos = new FileOutputStream(fileName);
			try
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			}
			finally
			{
				// Closes the stream even when compress or flush throws.
				fos.close();
			}
			return true;
		}
		catch (Exception e)
		{
			Log.e(LOG_SCHEME, String.format("saveBitmapToFile failed : %s", fileName), e);
		}
		return false;
	}

	/**
	 * Decodes the image through the content resolver and also writes it to the temp file as a side
	 * effect. Returns null when decoding fails.
	 */
	protected Bitmap loadBitmapByUri(Uri uri)
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
			saveBitmapToFile(bitmap, getTempOutputFilePath());
		}
		catch (Exception e)
		{
			Log.e(LOG_SCHEME, "ERROR", e);
		}
		return bitmap;
	}

	/**
	 * Streams the picked content into filePath in 1024-byte chunks, after deleting any old file
	 * there.
	 */
	protected void copyUriToFile(Uri uri, String filePath) throws IOException
	{
		InputStream is = null;
		FileOutputStream fos = null;
		try
		{
			File target = new File(filePath);
			if (target.exists())
			{
				target.delete();
			}
			is = this.getContentResolver().openInputStream(uri);
			fos = new FileOutputStream(filePath);
			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = is.read(buff)) != -1)
			{
				fos.write(buff, 0, len);
			}
			fos.flush();
		}
		catch (Exception e)
		{
			Log.e(LOG_SCHEME, "ERROR", e);
			// the caller reports the failure instead of cropping a partial copy
			throw e;
		}
		finally
		{
			// Both streams are closed whether the copy finished or failed.
			if (is != null)
			{
				is.close();
			}
			if (fos != null)
			{
				fos.close();
			}
		}
	}

	/**
	 * When Unity is alive, it sends imagePath, empty on failure, to the callback and finishes; the
	 * result flag itself is not sent. When Unity is gone, success starts the upload thread and
	 * failure just finishes.
	 */
	protected void notifyImageImportResult(boolean result, final String imagePath)
	{
		if (!m_requestProcessed)
		{
			Log.i(LOG_SCHEME, UnityPlayer.currentActivity == null ? "current activity is null" : "current activity is not null");
			boolean notifyCallbackDone = UnityPlayer.currentActivity != null;
			boolean finishActivity = true;
			if (notifyCallbackDone)
			{
				try
				{
					UnityPlayer.UnitySendMessage(m_callbackGameObjectName, m_callbackFunctionName, imagePath);
				}
				catch (Exception e)
				{
					Log.e(
						LOG_SCHEME,
						"[ImageImportActivity|notifyImageImportResult]==> UnitPlayer.UnitSendMessage Error",
						e
					);
				}
			}
			else if (result)
			{
				// Finishing waits for the upload thread, which calls finish itself when it ends.
				finishActivity = false;
				// Unity is gone: upload the image to m_url directly, then finish
				new Thread(
					new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// token : token
								// class : Callback
								// method : uploadIcon
								// icon : file raw data
								HashMap<String, String> stringParameters = new HashMap<>();
								stringParameters.put("token", m_token);
								stringParameters.put("class", "Callback");
								stringParameters.put("method", "uploadIcon");
								File target = new File(imagePath);
								FileInputStream fis = new FileInputStream(target);
								byte[] rawData;
								try
								{
									rawData = new byte[fis.available()];
									fis.read(rawData, 0, fis.available());
								}
								finally
								{
									fis.close();
								}
								HashMap<String, byte[]> binaryParameters = new HashMap<>();
								binaryParameters.put("icon", rawData);
								doHttpPost(m_url, stringParameters, binaryParameters);
							}
							catch (Exception e)
							{
								Log.d(LOG_SCHEME, "[ImageImportActivity|run]", e);
							}
							finally
							{
								// Runs whether the upload succeeded or threw, so the activity
								// always closes after the attempt.
								finish();
							}
						}
					}
				).start();
			}
			if (finishActivity)
			{
				finish();
			}
			// Set at once, even while the upload thread is still running, so any later call is
			// ignored.
			m_requestProcessed = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			try
			{
				if (requestCode == REQUEST_CODE_IMAGE_CAPTURE)
				{
					Uri outputFileUri = getTempOutputUri();
					Log.d(LOG_SCHEME, "REQUEST_CODE_IMAGE_CAPTURE RESULT_OK");
					requestCropImage(outputFileUri);
				}
				if (requestCode == REQUEST_CODE_IMAGE_PICK)
				{
					Uri uri = data.getData();
					copyUriToFile(uri, getTempOutputFilePath());
					Log.d(LOG_SCHEME, "REQUEST_CODE_PICK_PHOTO RESULT_OK");
					requestCropImage(getTempOutputUri());
				}
				if (requestCode == REQUEST_CODE_IMAGE_CROP)
				{
					Bitmap bitmap = null;
					try
					{
						// A null data intent or missing extras throw here; the exception is caught
						// and the temp-file fallback below is used.
						bitmap = (Bitmap) data.getExtras().get("data");
					}
					catch (Exception e)
					{
						Log.e(LOG_SCHEME, "[ImageImportActivity|onActivityResult]==> get bitmap failed", e);
					}
					if (bitmap == null)
					{
						try
						{
							bitmap = loadBitmapByUri(getTempOutputUri());
						}
						catch (Exception e)
						{
							Log.e(LOG_SCHEME, "[ImageImportActivity|onActivityResult]==> load bitmap failed", e);
						}
					}
					// Saving again ensures the temp file holds the cropped bitmap; when both
					// sources gave null, this returns false and failure with an empty path is
					// reported.
					boolean saved = saveBitmapToFile(bitmap, getTempOutputFilePath());

					notifyImageImportResult(saved, saved ? getTempOutputFilePath() : "");
				}
			}
			catch (Exception e)
			{
				Log.e(LOG_SCHEME, "[ImageImportActivity|onActivityResult]", e);
				notifyImageImportResult(false, "");
			}
		}
		else
		{
			notifyImageImportResult(false, "");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes only the back key, so the user cannot back out while a request is pending;
		// other keys report as unhandled.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	/**
	 * 通过 Post 方式(multipart/form-data)提交参数给服务器，可以上传图片(byte[])等文件
	 *
	 * @param actionUrl    上传路径
	 * @param stringParams 文本参数 key为参数名 value为参数值
	 * @param fileDatas    二进制参数 key为参数名 value为文件数据
	 */
	protected void doHttpPost(String actionUrl, HashMap<String, String> stringParams, HashMap<String, byte[]> fileDatas)
	{
		// A text part for key token and value abc is written as --boundary, a text/plain
		// Content-Type line, Content-disposition with name="token", a blank line, then abc, with
		// each line ending in CRLF. The body closes with --boundary--.
		String BOUNDARY = "boundary"; // 边界标识
		String PREFIX = "--", LINEND = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		HttpURLConnection conn = null;
		OutputStream outStream = null;
		try
		{
			URL url = new URL(actionUrl);
			conn = (HttpURLConnection)url.openConnection();
		}
		catch (Exception e)
		{
			Log.d(LOG_SCHEME, "[ImageImportActivity|doHttpPost|2]", e);
			// When the URL cannot be parsed or opened, nothing is sent and the caller only learns
			// of it through the log.
			return;
		}
		try
		{
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");

			conn.setDoOutput(true); // 允许输出
			conn.setRequestMethod("POST"); // Post方式
			// 设置边界
			conn.addRequestProperty(
				"Content-Type",
				CONTENT_TYPE + "; boundary=\"" + BOUNDARY + "\""
			);
			outStream = conn.getOutputStream();
			// 首先组拼文本类型的参数
			StringBuffer stringData = new StringBuffer();
			for (Map.Entry<String, String> entry : stringParams.entrySet())
			{
				stringData = stringData.append(PREFIX).append(BOUNDARY)
									 .append(LINEND)
									 .append("Content-Type: text/plain; charset=\"utf-8\"")
									 .append(LINEND)
									 .append("Content-disposition: form-data; name=\"" + entry.getKey() + "\"")
									 .append(LINEND).append(LINEND)
									 .append(entry.getValue())
									 .append(LINEND);
			}
			// All text parts go out in one write before any binary part; getBytes uses the
			// platform default charset, which is UTF-8 on Android.
			outStream.write(stringData.toString().getBytes());
			// 发送二进制文件数据
			for (Map.Entry<String, byte[]> entry : fileDatas.entrySet())
			{
				// Clears the shared buffer so each binary part header holds only its own lines;
				// the data bytes are written straight after it.
				stringData.delete(0, stringData.length());
				stringData = stringData.append(PREFIX).append(BOUNDARY)
									 .append(LINEND)
									 .append("Content-Type: application/octet-stream")
									 .append(LINEND)
									 .append("Content-disposition: form-data; name=\"" + entry.getKey() + "\"")
									 .append("; filename=\"" + entry.getKey() + ".dat\"")
									 .append(LINEND).append(LINEND);
				outStream.write(stringData.toString().getBytes());
				outStream.write(entry.getValue());
				outStream.write(LINEND.getBytes());
			}
			// 请求结束标志
			stringData.delete(0, stringData.length());
			stringData.append(PREFIX).append(BOUNDARY).append(PREFIX).append(LINEND);
			outStream.write(stringData.toString().getBytes());
			outStream.flush();
			outStream.close();
			// Reading the response message waits for the server's status line; it is only logged,
			// and the caller is never told whether the upload succeeded.
			String responseMessage = conn.getResponseMessage();
			Log.d(LOG_SCHEME, "response code: " + responseMessage);
		}
		catch (Exception e)
		{
			Log.d(LOG_SCHEME, "[ImageImportActivity|doHttpPost|1]", e);
		}
		finally
		{
			if (conn != null)
			{
				try
				{
					// Disconnecting releases the connection on every path, including after a
					// failed write.
					conn.disconnect();
				}
				catch (Exception e)
				{
					Log.d(LOG_SCHEME, "[ImageImportActivity|doHttpPost|2]", e);
				}
			}
		}
	}
}
