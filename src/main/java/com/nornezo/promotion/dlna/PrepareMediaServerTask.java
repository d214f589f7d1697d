/*
 * Builds the video part of the DLNA media server's content tree from the device's MediaStore on a
 * background thread. doInBackground makes sure container "1" exists under the root node of the
 * shared ContentTree, then getlocalVideoInfo adds one VideoItem per new MediaStore video to it and
 * registers each in ContentTree under "video-item-<id>". Each item's resource URL is built from
 * the server address passed to the constructor. If the item is already in the tree, only that URL
 * is rewritten, so running the task again after the address changes refreshes the links without
 * adding duplicates.
 */
package com.nornezo.promotion.dlna;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.dlna.mediaserver.ContentNode;
import com.nornezo.promotion.dlna.mediaserver.ContentTree;

import java.util.Formatter;
import java.util.Locale;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

public class PrepareMediaServerTask extends AsyncTask<Integer, Void, Boolean> {

    private static final String TAG = "PrepareMediaServerTask";
    
    String mMediaServerAddress;
    
    Context mContext = null;
    
    // Global flags
    boolean mbFirstLoadImage = true; 
	boolean mbFirstLoadMusic = true;
	boolean mbFirstLoadVideo = true;
	
	/**
	 * Shared by stringForTime, which clears the builder before each call so that only the latest
	 * formatted value is returned.
	 */
	StringBuilder mFormatBuilder = new StringBuilder();
	Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	
    public PrepareMediaServerTask(Context context, String mediaServerAddress) {
    	if (mediaServerAddress == null) {
    		mediaServerAddress = "";
    	} 
    	mMediaServerAddress = mediaServerAddress;
		mContext = context;
    }
    
    @Override
    protected Boolean doInBackground(Integer... params) {
        Container container;

        ContentNode rootNode = ContentTree.getRootNode();

        // create the video directory node
        if (!ContentTree.hasNode("1")) {
            container = new Container();
            container.setClazz(new DIDLObject.Class("object.container"));
            container.setId("1");
            container.setParentID("0");
            container.setTitle("Videos");
            container.setRestricted(true);
            container.setWriteStatus(WriteStatus.NOT_WRITABLE);
            container.setChildCount(0);

            // update the content tree
            rootNode.getContainer().addContainer(container);
            // The root's child count is kept by hand, so it has to be raised here along with the
            // new container.
            rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount() + 1);

            // add the new node to the tree
            ContentTree.addNode("1", new ContentNode("1",
                    container));
        }
        else {
        	// On later runs the existing container is reused, so items that are already in the
        	// tree stay in place.
        	container = ContentTree.getNode("1").getContainer();
        }
        
        getlocalVideoInfo(container);

        return true;
    }

    @Override
    protected void onPostExecute(Boolean bLoadLocalStorageSuccess) {
    }

    @Override
    protected void onCancelled() {
    }
    
    /**
     * Turns milliseconds into "HH:MM:SS", and hours do not wrap at 24. For example, 3725000 ms
     * gives 3725 s, which is 1 h, 2 min and 5 s, so "01:02:05".
     */
    private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		mFormatBuilder.setLength(0);
		return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds)
				.toString();
	}
    
    /**
     * Returns false when there is no context, when the query returns null or when any exception is
     * thrown. It returns true after all rows have been processed.
     */
    private boolean getlocalVideoInfo(Container container) {
		boolean bRet = false;
		
		if (mContext == null) {
			return bRet;
		}
		
		// An empty container means this is the first video load.
		if (container.getChildCount() == 0) {
			mbFirstLoadVideo = true;
		}
		else {
			mbFirstLoadVideo = false;
		}

		Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Uri mThumbUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
		
		Cursor cur = null;
		try {
			// Rows come back with the most recently modified first, so new items are added to the
			// container in that order.
			cur = mContext.getContentResolver().query(
					mVideoUri,
					new String[] {
						MediaStore.Video.Media._ID,
						MediaStore.Video.Media.TITLE,
						MediaStore.Video.Media.DISPLAY_NAME,
						MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.ARTIST,
						MediaStore.Video.Media.MIME_TYPE,
						MediaStore.Video.Media.SIZE,
						MediaStore.Video.Media.DURATION,
						MediaStore.Video.Media.RESOLUTION
					}, null, null,
					MediaStore.Video.Media.DATE_MODIFIED + " desc");
		
			if (cur == null) {
				WasuLog.e(TAG, "getlocalVideoInfo query is empty ");
				return false;
			} else {
				WasuLog.i(TAG, "getlocalVideoInfo size: " + cur.getCount());
			}
		
			while (cur.moveToNext()) {
				long id = cur.getLong(cur.getColumnIndex(MediaStore.Video.Media._ID));
				String title = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.TITLE));
				String display_name = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
				String file_path = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DATA));
				String artist = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.ARTIST));
				String mime_type = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
				long size = cur.getLong(cur.getColumnIndex(MediaStore.Video.Media.SIZE));
				long duration = cur.getLong(cur.getColumnIndex(MediaStore.Video.Media.DURATION));
				String resolution = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.RESOLUTION));

				// The item ID comes from the MediaStore row ID and serves as both the ContentTree
				// key and the URL path.
				String strID = "video-item-" + id;
				if (!ContentTree.hasNode(strID)) {
					// Splits the MIME type at its first '/', e.g. "video/mp4" gives "video" and
					// "mp4". A row with a null type, or one without '/', is skipped.
					if (mime_type == null || mime_type.indexOf('/') < 0) {
						WasuLog.e(TAG, "getlocalVideoInfo skips " + strID + " with MIME type: " + mime_type);
						continue;
					}
					// The size is stored as the resource size. The URL points at this item's ID on
					// the media server address.
					Res res = new Res(new MimeType(mime_type.substring(0, mime_type.indexOf('/')), mime_type.substring(mime_type.indexOf('/') + 1)), Long.valueOf(size),
							"http://" + mMediaServerAddress + "/" + strID);
					res.setDuration(stringForTime((int) duration));
					res.setResolution(resolution);

					// The parent ID "1" ties the item to the Videos container.
					VideoItem videoItem = new VideoItem(strID, "1", display_name, artist, res);

					// add item to the content tree and update the directory node children count
					container.addItem(videoItem);
					container.setChildCount(container.getChildCount() + 1);

					// The node keeps the local file path next to the DIDL item.
					ContentTree.addNode(strID, new ContentNode(strID, videoItem, file_path));
				} else {
					// update the IP in case it changed
					ContentNode node = ContentTree.getNode(strID);
					VideoItem item = (VideoItem) node.getItem();
					// Only the first resource is updated.
					Res res = item.getResources().get(0);
					res.setValue("http://" + mMediaServerAddress + "/" + strID);
				}
			}
			
			bRet = true;
		} catch (Exception ex) {
			WasuLog.e(TAG, "getlocalVideoInfo in exception: " + ex.toString());
			ex.printStackTrace();
		} finally {
			// The cursor is closed on every path, including early returns and exceptions.
			if (cur != null) {
				cur.close();
			}
		}
		
		return bRet;
	}
}
