/*
 * Downloads one segmented video by fetching each segment URL in turn into a file named by its
 * index under a local directory, with progress kept in a DownloadingDO row keyed by cid.
 * downloadFilm starts one fetch, and its success callback calls setProcess, which stores the
 * index. On the last index, setProcess marks the download complete, removes it from
 * DownloadManager.downloadList and resumes the first paused download; otherwise the next fetch
 * follows unless isPause is set. mPause holds 0 running, 1 paused or 2 waiting, and the pause,
 * wait and resume methods cancel or restart the chain and store that state. Static helpers parse
 * playlists and URLs.
 */
package com.velbeno.alpha.ningxia.model;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.velbeno.alpha.ningxia.state.DownloadEntry;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.sys.MyApplication;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.velbeno.alpha.ningxia.utils.DownloadManager;
import com.velbeno.alpha.ningxia.utils.TANetWorkUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.okhttp.callback.FileCallBack;
import com.nornezo.okhttp.callback.StringCallback;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.util.Logger;
import com.nornezo.sdk.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class Download {

	private int mTimes;
	private String mName;
	private String pId;
	private String mId;
	/**
	 * Index of the segment being fetched; it is also that segment's file name under mLocalUrl, and
	 * it is what setProcess stores as curr.
	 */
	private int mCurr;
	private String mProcess;
	private String mLocalUrl;
	private String mPath;
	private String mPic;
	private String mEpisode;
	private DbUtils dbUtils = null;
	/**
	 * The request in flight; stopDownloading, pauseDownloading and waitDownloading cancel it, and
	 * a cancelled call is not retried in onError.
	 */
	private RequestCall call;
	/**
	 * Segment URLs in play order; after a restore this is null until getTsUrlsAgain fills it.
	 */
	private List<String> mTsUrls;
	/**
	 * Stored pause state: 0 running, 1 paused, 2 waiting. The fetch chain itself checks isPause,
	 * not this value.
	 */
	public int mPause;

	/**
	 * Restores a download from a stored row. A row that was running waits (2) until it is resumed,
	 * so that ActivityMain.initDownloads decides which one starts. Segment URLs are not stored:
	 * resumeDownloading fetches them again from the playlist at path.
	 */
	public Download(DownloadingDO downloadingDO) {
		call = null;
		mTimes = 0;
		pId = "";
		mId = "";
		mName = "";
		mCurr = 0;
		mProcess = "";
		mLocalUrl = "";
		mPath = "";
		mPic = "";
		mEpisode = "";
		dbUtils = null;
		mId = "";
		mTsUrls = null;

		dbUtils = DbHelper.getDb(MyApplication.instance);
		mPath = downloadingDO.path;
		mName = downloadingDO.name;
		pId = downloadingDO.pcid;
		mId = downloadingDO.cid;
		mProcess = downloadingDO.process;
		mPic = downloadingDO.pic;
		mEpisode = downloadingDO.episode;
		mLocalUrl = downloadingDO.localUrl;
		mCurr = downloadingDO.curr;
		mPause = downloadingDO.pause;
		if(mPause==1){
			isPause = true;
		}

		// Deletes the files for indexes mCurr to mCurr + 2, so a segment cut off mid-write is
		// fetched again; with curr 5 that is files 5, 6 and 7.
		for (int i = mCurr; i < mCurr + 3; i++) {
			File file = new File(mLocalUrl + "/" + i);
			if (file.exists()) {
				file.delete();
			}
		}

		if (mPause == 0) {
			waitDownloading();
		}

	}

	public int getmCurr() {
		return mCurr;
	}

	/**
	 * Starts or re-attaches a download for cid. A new row is saved with curr 0 and size
	 * tsUrls.size(). An existing row keeps its curr, which this object adopts, and only its pause
	 * value is updated.
	 */
	public Download(String url, String path, List<String> tsUrls, String pid,
					String cid,int pause, String process, String name, String pic,
					String episode) {
		call = null;
		mTimes = 0;
		pId = "";
		mId = "";
		mName = "";
		mCurr = 0;
		mProcess = "";
		mLocalUrl = "";
		mPath = "";
		mPic = "";
		mEpisode = "";
		dbUtils = null;
		mId = "";
		mTsUrls = null;

		mLocalUrl = url;
		mTsUrls = tsUrls;
		mPath = path;
		mName = name;
		pId = pid;
		mId = cid;
		mProcess = process;
		mPic = pic;
		mEpisode = episode;
		mPause = pause;
		dbUtils = DbHelper.getDb(MyApplication.instance);
		DownloadingDO downloadingDO = new DownloadingDO();

		downloadingDO.pcid = pid;
		downloadingDO.cid = cid;
		downloadingDO.name = mName;
		downloadingDO.curr = mCurr;
		downloadingDO.size = tsUrls.size();
		downloadingDO.pause = mPause;
		downloadingDO.process = mProcess;
		downloadingDO.localUrl = url;
		downloadingDO.path = path;
		downloadingDO.pic = mPic;
		downloadingDO.episode = episode;

		try {
			DownloadingDO mDownloadingDO = dbUtils.findFirst(Selector.from(
					DownloadingDO.class).where("cid", "=", cid));

			if (mDownloadingDO != null) {
				mCurr = mDownloadingDO.curr;
				mDownloadingDO.setPause(mPause);
				dbUtils.update(mDownloadingDO);
			} else {
				dbUtils.save(downloadingDO);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// Fetching starts at the stored index, which must be below tsUrls.size().
		if (mPause == 0) {
			downloadFilm(url, mCurr, tsUrls.get(mCurr));
		}else {
			isPause = true;
		}

	}

	public String getUrl() {
		return mLocalUrl;
	}

	public String getPath() {
		return mPath;
	}

	public String getId() {
		return mId;
	}

	public String getProcess() {
		return mProcess;
	}

	/**
	 * Records index process as finished in the row. When the row has been deleted, it cancels,
	 * leaves downloadList and returns false, which ends the fetch chain; a DbException also yields
	 * false.
	 */
	public boolean setProcess(int process) {

		try {
			DownloadingDO mDownloadingDO = dbUtils.findFirst(Selector.from(
					DownloadingDO.class).where("cid", "=", mId));
			if (mDownloadingDO == null) {
				stopDownloading();
				DownloadManager.downloadList.remove(this);
				return false;
			}

			mDownloadingDO.setCurr(process);

			// 当下载完了，从缓存中移除这个下载
			if (process == mDownloadingDO.size - 1) {
				mProcess = "下载已完成";
				mDownloadingDO.setProcess(mProcess);
				stopDownloading();
				DownloadManager.downloadList.remove(this);
			}

			// One update saves both the new curr and, on the last segment, the completion text.
			dbUtils.update(mDownloadingDO);

			if (process == mDownloadingDO.size - 1) {
				
				DownloadManager.resumeFirstPaused();
				if (AppState.isNotifySwitchOn) {
					Intent intent = new Intent("android.intent.action.down_broadcast");
					intent.putExtra("name", mDownloadingDO.getName()+"下载完成!");
					MyApplication.instance.sendBroadcast(intent);
				}
				
				EventBus.getDefault().post(new DownloadEntry(2,this));
			}

		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Only cancels the current request; mPause, isPause and the row are left unchanged.
	 */
	public void stopDownloading() {
		if (call != null) {
			call.cancel();
		}
	}

	/**
	 * Stores pause 1 with the current progress text, and sets isPause so a response already under
	 * way does not chain into the next segment.
	 */
	public void pauseDownloading() {
		if (call != null) {
			call.cancel();
		}
		try {
			DownloadingDO mDownloadingDO = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", mId));
			mDownloadingDO.setProcess(getProcess());
			mDownloadingDO.setPause(1);
			dbUtils.update(mDownloadingDO);
		} catch (DbException e) {
			e.printStackTrace();
		}
		isPause=true;
	}

	/**
	 * Works like pauseDownloading but stores 2, the same waiting state the restore constructor
	 * gives a row that was running.
	 */
	public void waitDownloading() {
		if (call != null) {
			call.cancel();
		}
		mPause = 2;
		try {
			DownloadingDO mDownloadingDO = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", mId));
			mDownloadingDO.setProcess(getProcess());
			mDownloadingDO.setPause(2);
			dbUtils.update(mDownloadingDO);
		} catch (DbException e) {
			e.printStackTrace();
		}
		isPause=true;
	}
	/**
	 * Checked by onResponse before chaining. It is set by pause, by wait and by restoring a paused
	 * row, and cleared by resumeDownloading.
	 */
	public boolean isPause = false;
	/**
	 * Restarts from the stored curr with state 0. When the URLs are missing, getTsUrlsAgain
	 * fetches them and its own callback starts the download; the fetch below runs only if the list
	 * is already set at that point.
	 */
	public void resumeDownloading() {

		try {
			DownloadingDO mDownloadingDO = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", mId));

			if (mDownloadingDO == null) {
				return;
			}

			mPause = 0;

			mCurr = mDownloadingDO.curr;
			isPause = false;
			if(mTsUrls==null){
				getTsUrlsAgain(mDownloadingDO.path);
			}
			
			// Deletes files curr and curr + 1 so a partial segment is fetched anew.
			for (int i = mCurr; i < mCurr + 2; i++) {
				File file = new File(mLocalUrl + "/" + i);
				if (file.exists()) {
					file.delete();
				}
			}
			
			mDownloadingDO.setPause(mPause);
			dbUtils.update(mDownloadingDO);
			
			if (mTsUrls != null) {
				downloadFilm(mLocalUrl, mCurr, mTsUrls.get(mCurr));
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one segment from path into the file named curr under directory url. On wifi nothing
	 * is fetched: a toast asks for a mobile network and the download is paused through
	 * DownloadManager.pauseById.
	 */
	public void downloadFilm(final String url, final int curr, final String path) {
		if (TANetWorkUtil.getNetworkType(MyApplication.instance) == TANetWorkUtil.netType.wifi) {
			Toast.makeText(MyApplication.instance, "本产品仅针对3G/4G用户开放，请切换网络后进行下载", Toast.LENGTH_SHORT).show();
			DownloadManager.pauseById(mId);
		}else {
			OkHttpHelper.getInstance();
			call = OkHttpHelper.downloadFile(path, new FileCallBack(url, String.valueOf(curr)) {
				@Override
				public void onError(Call call, Exception e, int id) {
					// mTimes is never reset, so it counts retries across the whole download. After
					// three errors in total, later errors are not retried, nor is a call cancelled by
					// a pause, a wait or a delete.
					if (mTimes < 3 && !call.isCanceled()) {
						mTimes++;
						downloadFilm(url, curr, path);
					}
				}

				@Override
				public void onResponse(File response, int id) {

					// This uses mCurr, not curr. A false result stops the chain, and so does a pause.
					if (setProcess(mCurr)) {
						Logger.logError("downloading---onSuccess---" + mCurr);
						mCurr++;
						if (mCurr < mTsUrls.size() && !isPause) {
							downloadFilm(url, mCurr, mTsUrls.get(mCurr));
						}
					}
				}

			});
			Logger.logError("downloading---curr---" + curr);
			Logger.logError("downloading---path---" + path);
		}
		
	}

	/**
	 * Refetches the playlist and keeps lines starting with "/hls", each prefixed with the part of
	 * m3u8Url before "/hls". On an error a resumed download is paused and mTsUrls stays null.
	 */
	private void getTsUrlsAgain(final String m3u8Url) {
		OkHttpHelper.getInstance();
		OkHttpHelper.getString(m3u8Url, new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				if (mPause == 0 && !isPause) {
					DownloadManager.pauseById(mId);
				}
			}

			@Override
			public void onResponse(String response, int id) {
				// The list is replaced even when the response is null, which leaves it empty and
				// starts nothing.
				mTsUrls = new ArrayList<String>();
				if (response != null) {
					InputStream is = StringUtils.toInputStream(response);
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					try {
						String line = null;
						while ((line = br.readLine()) != null) {
							if (line.length() > 0 && line.startsWith("/hls")) {
								String url = getM3U8_DOMAIN(m3u8Url) + line;
								mTsUrls.add(url);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// Starts at the stored curr only while the download is still running, so a
					// pause made during the playlist fetch is kept.
					if (mPause == 0 && !isPause) {
						downloadFilm(mLocalUrl, mCurr, mTsUrls.get(mCurr));
					}
				}
			}
		});
	}

	/**
	 * Fetches a playlist and adds each absolute segment URL to originalUrl. It also writes a copy
	 * to downloadDir + contentCode + ".m3u8" in which each "/hls" line becomes
	 * "./contentCode/name" and every other line is copied unchanged. The handler then gets a
	 * message with what 9999 and a map of originalUrl and contentCode; on a request error nothing
	 * is sent.
	 */
	public static void parseStringFromUrl(final String m3u8Url, final List<String> originalUrl, final Handler handler, final String contentCode) {
		OkHttpHelper.getInstance();
		OkHttpHelper.getString(m3u8Url, new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {

			}

			@Override
			public void onResponse(String response, int id) {
				if (response != null) {
					String saveXmlPath = DownloadManager.downloadDir + contentCode;
					InputStream is = StringUtils.toInputStream(response);
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					BufferedWriter bw = null;
					try {
						File file = new File(saveXmlPath);
						// Creates the directory that the rewritten segment paths point into; the
						// playlist file is written beside it.
						if (!file.exists()) {
			                file.mkdirs();
			            }
						bw = new BufferedWriter(new FileWriter(new File(saveXmlPath + ".m3u8")));
						String line = null;
						while ((line = br.readLine()) != null) {
							if (line.length() > 0 && line.startsWith("/hls")) {
								String name = StringUtils.substringBetweenDashAndDot(line);
								String url = getM3U8_DOMAIN(m3u8Url) + line;
								originalUrl.add(url);
								bw.write("." + "/" + contentCode + "/" + name);
								bw.newLine();
							}else {
								bw.write(line);
								bw.newLine();
							}
						}
						bw.flush();
						bw.close();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (bw != null) {
							try {
								bw.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// Sent even when writing failed, because the IOException is only logged, so
					// originalUrl may then hold fewer URLs than the playlist.
					Message msg = new Message();
					msg.what = 9999;
					Map<String,Object> extras = new HashMap<String, Object>();
					extras.put("originalUrl", originalUrl);
					extras.put("contentCode", contentCode);
					msg.obj = extras;
					handler.sendMessage(msg);
				}
			}
		});
	}

	public static String getFlipName(String url) {
		int i = url.indexOf("@");
		int j = url.indexOf(".ts");
		String falculaName = "";
		if (i + 1 < j) {
			falculaName = url.substring(i + 1, j);
		}
		return falculaName;
	}
	
	/**
	 * Returns the text between the last "/" and the first ".m3u8": "x/y/abc.m3u8" gives "abc". The
	 * result is empty when ".m3u8" is missing or comes first.
	 */
	public static String getName_m3u8(String url) {
		int i = url.lastIndexOf("/");
		int j = url.indexOf(".m3u8");
		String name_m3u8 = "";
		if (i + 1 < j) {
			name_m3u8 = url.substring(i + 1, j);
		}
		return name_m3u8;
	}

	/**
	 * Keeps everything up to and including the last "/": "x/y/abc.m3u8" gives "x/y/". The result
	 * is empty when "/" is absent or only at index 0.
	 */
	public static String getDownloadUrl(String url) {
		int i = url.lastIndexOf("/");
		String downloadUrl = "";
		if (i > 0) {
			downloadUrl = url.substring(0, i+1);
		}
		return downloadUrl;
	}
	
	/**
	 * Returns the text before the first "/hls", so "h:80/hls/a/i.m3u8" gives "h:80". When "/hls"
	 * is absent or at index 0 it returns "", and segment lines are then used as they stand.
	 */
	private static String getM3U8_DOMAIN(String m3u8Url){
		int i = m3u8Url.indexOf("/hls");
		if (i>0) {
			return m3u8Url.substring(0,i);
		}
		return "";
	}

}
