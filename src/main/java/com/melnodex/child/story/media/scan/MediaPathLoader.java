package com.melnodex.child.story.media.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import common.lib.callback.api.JsonCallback;

import java.util.ArrayList;
import java.util.List;

public class MediaPathLoader extends AsyncTask<Void, String, List<String>>{

	private final static int MODE_AUDIO = 0;
	private final static int MODE_NONE = 1;
	private final static int MODE_IMAGE = 2;
	
	private Context context = null;
	/**
	 * Defaults to audio, so a loader built with a constructor instead of a factory loads audio.
	 */
	private int mode = MODE_AUDIO;
	private JsonCallback<String> progressCallback = null;
	private JsonCallback<List<String>> resultCallback = null;
	
	/**
	 * No callbacks are set, so results reach no one.
	 */
	public MediaPathLoader(Context ctx) {
		super();
		this.context = ctx;
	}
	
	public MediaPathLoader(Context ctx, JsonCallback<List<String>> cb) {
		this(ctx, null, cb);
	}

	public MediaPathLoader(Context ctx, JsonCallback<String> progress, JsonCallback<List<String>> cb) {
		super();
		this.context = ctx;
		this.progressCallback = progress;
		this.resultCallback = cb;
	}
	
	public static MediaPathLoader createAudioLoader(Context ctx, JsonCallback<String> progress, JsonCallback<List<String>> cb) {
		MediaPathLoader loader = new MediaPathLoader(ctx, progress, cb);
		loader.mode = MODE_AUDIO;
		return loader;
	}

	public static MediaPathLoader createNoneLoader(Context ctx, JsonCallback<String> progress, JsonCallback<List<String>> cb) {
		MediaPathLoader loader = new MediaPathLoader(ctx, progress, cb);
		loader.mode = MODE_NONE;
		return loader;
	}
	
	public static MediaPathLoader createImageLoader(Context ctx, JsonCallback<String> progress, JsonCallback<List<String>> cb) {
		MediaPathLoader loader = new MediaPathLoader(ctx, progress, cb);
		loader.mode = MODE_IMAGE;
		return loader;
	}

	/**
	 * None mode yields null, which onPostExecute passes to resultCallback unchanged.
	 */
	@Override
	protected List<String> doInBackground(Void... params) {
		switch (this.mode) {
		case MODE_AUDIO:
			return loadAudio();
		case MODE_NONE:
			return loadNone();
		case MODE_IMAGE:
			return loadImages();
		}
		return null;
	}

	private List<String> loadAudio() {
		List<String> result = new ArrayList<String>();
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		
		ContentResolver cResolver = context.getContentResolver();
		Cursor audioCursor = null;
		// The MIME value is bound as a selection argument, not concatenated into the query.
		String selection = "" + MediaStore.Audio.Media.MIME_TYPE + "=?";
		try {
			// A null projection fetches all columns, and no sort order is given.
			audioCursor = cResolver.query(uri, null, selection, new String[]{"audio/mpeg"}, null);
			while (audioCursor.moveToNext()) {
				String fileUri = this.toFileUri(audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
				result.add(fileUri);
				this.publishProgress(fileUri);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(audioCursor != null && !audioCursor.isClosed())
				audioCursor.close();
		}
		
		return result;
	}

	private List<String> loadNone() {
		return null;
	}

	
	/**
	 * 查询所有图片数据
	 */
	private List<String> loadImages(){
		List<String> result = new ArrayList<String>();
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		
		ContentResolver cResolver = context.getContentResolver();
		Cursor imageCursor = null;
		// Two OR'd equality tests on the MIME type, one for each bound value.
		StringBuilder sb = new StringBuilder();
		sb.append(MediaStore.Images.Media.MIME_TYPE).append("=?").append(" or ");
		sb.append(MediaStore.Images.Media.MIME_TYPE).append("=?");
		try {
			imageCursor = cResolver.query(uri, null, sb.toString(), new String[]{"image/jpeg", "image/png"}, null);
			while (imageCursor.moveToNext()) {
				String fileUri = this.toFileUri(imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
				result.add(fileUri);
				this.publishProgress(fileUri);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(imageCursor != null && !imageCursor.isClosed())
				imageCursor.close();
		}
		
		return result;
	}
	
	private String toFileUri(String path) {
		return "file://" + path;
	}
	
	/**
	 * Runs on the UI thread; each publishProgress call passes one path, so only element 0 is read.
	 */
	protected void onProgressUpdate(String[] progress) {
		if (this.progressCallback != null)
			progressCallback.onResult(progress[0]);
	}

	/**
	 * Runs on the UI thread; the result is null in none mode.
	 */
	protected void onPostExecute(List<String> result) {
		if ((this.resultCallback != null)) resultCallback.onResult(result);
	}
}
