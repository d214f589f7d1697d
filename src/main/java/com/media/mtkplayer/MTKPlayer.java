/*
 * Drives a MediaTek stream player entirely through reflection. The constructor loads the player
 * class and its nested PlayerType class from a system framework jar, creates an instance and
 * selects the MTK_STREAM_PLAYER type. If loading fails it throws IllegalStateException. Each
 * AbsMediaPlayer method then passes a method name, parameter types and arguments to
 * MethodAccess.invoke on that instance. The listener setters keep the listener in the base class
 * and register a platform MediaPlayer callback that forwards into the base class's notify methods.
 */
package com.media.mtkplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.media.AbsMediaPlayer;
import com.media.IMediaPlayer;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.FileDescriptor;
import java.util.Map;

@SuppressLint("NewApi")
public class MTKPlayer extends AbsMediaPlayer {

	/**
	 * Set by LoadSystemPlayer; the constructor reads its MTK_STREAM_PLAYER field.
	 */
	private Class<?> mPlayerTypeClass;
	/**
	 * Assigned only in the constructor, which throws if it is null, so after construction the null
	 * checks below never trigger.
	 */
	private Object mPlayer;

	public MTKPlayer(Context context) {

		mPlayer = LoadSystemPlayer(context);

		if (null == mPlayer) {
			throw new IllegalStateException(
					"failed load /system/framework/com.mediatek.mmp.jar");
		}

		// Field.get on a static field ignores its argument, so the string passed just reads the
		// static constant. Reflection errors here are printed, and construction still completes.
		try {
			MethodAccess.invoke(
					mPlayer,
					"setPlayerType",
					new Class[] { mPlayerTypeClass },
					mPlayerTypeClass.getField("MTK_STREAM_PLAYER").get(
							"MTK_STREAM_PLAYER"));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		Log.d("wasu", "==========using MTKPlayer==========");
	}

	// Loads the MediaTek player class from the system framework jar and instantiates it.
	private Object LoadSystemPlayer(Context context) {
		Object object = null;
		// getDir creates the private dex directory if needed; the class loader uses it as its
		// optimized-code output directory.
		File dexFile = context.getDir("dex", 0);
		if (dexFile.exists()) {

			// The app class loader is the parent, so platform classes such as MediaPlayer resolve
			// to the same types that the callbacks below implement.
			BaseDexClassLoader loader = new BaseDexClassLoader(
					"/system/framework/com.mediatek.mmp.jar", dexFile, null,
					context.getClassLoader());
			try {

				// The nested type is loaded by its binary name with a dollar sign. newInstance
				// needs an accessible no-argument constructor; any failure is printed and null is
				// returned.
				Class<?> mtkPlayerClass = loader
						.loadClass("com.mediatek.MtkMediaPlayer");
				mPlayerTypeClass = loader
						.loadClass("com.mediatek.MtkMediaPlayer$PlayerType");

				object = mtkPlayerClass.newInstance();

			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		return object;
	}

	@Override
	public long getCurrentPosition() {
		// The boxed Integer result is unboxed and widened to long; any exception returns 0 without
		// logging.
		if (null == mPlayer) {
			return 0;
		}
		try {
			return (Integer) MethodAccess.invoke(mPlayer, "getCurrentPosition",
					null, (Object[]) null);
		} catch (Exception e) {

		}
		return 0;
	}

	@Override
	public long getDuration() {
		if (null == mPlayer)
			return 0;
		try {
			// The remaining getters follow the same pattern: exceptions are printed and the
			// default 0 or null is returned.
			return (Integer) MethodAccess.invoke(mPlayer, "getDuration", null, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int getVideoHeight() {
		if (null == mPlayer)
			return 0;
		try {
			return (Integer) MethodAccess.invoke(mPlayer, "getVideoHeight", null, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int getVideoWidth() {
		if (null == mPlayer)
			return 0;
		try {
			return (Integer) MethodAccess.invoke(mPlayer, "getVideoWidth", null, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int getAudioSessionId() {
		if (null == mPlayer)
			return 0;
		try {
			return (Integer) MethodAccess.invoke(mPlayer, "getAudioSessionId", null, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	@Override
	public MediaPlayer.TrackInfo[] getTrackInfo() {
		if (null == mPlayer)
			return null;
		try {
			// The result is cast to the platform TrackInfo array.
			return (MediaPlayer.TrackInfo[]) MethodAccess.invoke(mPlayer, "getTrackInfo", null, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean isLooping() {
		if (null == mPlayer) {
			return false;
		}
		// Unlike the getters above, no exception is caught here or in isPlaying.
		return (Boolean) MethodAccess.invoke(mPlayer, "isLooping", null, (Object[]) null);
	}

	@Override
	public boolean isPlaying() {
		if (null == mPlayer) {
			return false;
		}
		// The boxed result is unboxed directly into the return value.
		boolean ret = (Boolean) MethodAccess.invoke(mPlayer, "isPlaying", null, (Object[]) null);
		return ret;
	}

	@Override
	public void start() {
		if (null == mPlayer) {
			return;
		}
		// Null parameter types and null arguments select the target's no-argument method.
		MethodAccess.invoke(mPlayer, "start", null, (Object[]) null);
	}

	@Override
	public void stop() {
		if (null == mPlayer)
			return;
		MethodAccess.invoke(mPlayer, "stop", null, (Object[]) null);
	}

	@Override
	public void pause() {
		if (null == mPlayer) {
			return;
		}
		MethodAccess.invoke(mPlayer, "pause", null, (Object[]) null);
	}

	@Override
	public void prepareAsync() {
		if (null == mPlayer) {
			return;
		}
		MethodAccess.invoke(mPlayer, "prepareAsync", null, (Object[]) null);
	}

	@Override
	public void release() {
		if (null == mPlayer) {
			return;
		}
		MethodAccess.invoke(mPlayer, "release", null, (Object[]) null);
	}

	@Override
	public void reset() {
		if (null == mPlayer) {
			return;
		}
		MethodAccess.invoke(mPlayer, "reset", null, (Object[]) null);
	}

	@Override
	public void seekTo(long msec) {
		if (null == mPlayer) {
			return;
		}
		// The position is narrowed to int to match the primitive parameter named by Integer.TYPE.
		// For example, 90000 ms stays 90000, while values beyond the int range wrap.
		MethodAccess.invoke(mPlayer, "seekTo", new Class[] { Integer.TYPE },
				(int) msec);
	}

	@Override
	public void setAudioStreamType(int streamtype) {
		if (null == mPlayer) {
			return;
		}
		MethodAccess.invoke(mPlayer, "setAudioStreamType",
				new Class[] { Integer.TYPE }, streamtype);
	}

	@Override
	public void setDataSource(String path) {
		if (null == mPlayer) {
			return;
		}
		// Parameter types must match the target's declared signature, hence String.class here and
		// FileDescriptor.class below.
		MethodAccess.invoke(mPlayer, "setDataSource",
				new Class[] { String.class }, path);
	}

	@Override
	public void setDataSource(FileDescriptor fd) {
		if (null == mPlayer) {
			return;
		}
		MethodAccess.invoke(mPlayer, "setDataSource",
				new Class[] { FileDescriptor.class }, fd);
	}

	@Override
	public void setDataSource(Context context, Uri uri,
			Map<String, String> headers) {
		if (null == mPlayer) {
			return;
		}
		// Null headers fall back to the two-argument overload. Otherwise the parameter type passed
		// is Map.class, not the map's runtime class.
		if (null == headers) {
			setDataSource(context, uri);
		} else
			MethodAccess.invoke(mPlayer, "setDataSource", new Class[] {
					Context.class, Uri.class, Map.class }, context,
					uri, headers);
	}

	@Override
	public void setDataSource(Context context, Uri uri) {
		if (null == mPlayer) {
			return;
		}

		// The declared types Context.class and Uri.class are passed, so any Context subclass, such
		// as an application context, still matches.
		MethodAccess.invoke(mPlayer, "setDataSource", new Class[] {
				Context.class, Uri.class }, context, uri);
	}

	@Override
	public void setDisplay(SurfaceHolder surfaceholder) {
		if (null == mPlayer) {
			return;
		}

		MethodAccess.invoke(mPlayer, "setDisplay",
				new Class[] { SurfaceHolder.class }, surfaceholder);
	}

	@Override
	public void setSurface(Surface surface) {
		if (null == mPlayer) {
			return;
		}
		MethodAccess.invoke(mPlayer, "setSurface",
				new Class[] { Surface.class }, surface);
	}

	@Override
	public void setLooping(boolean looping) {
		if (null == mPlayer) {
			return;
		}
		// Boolean.TYPE and Float.TYPE name primitive parameters, and the arguments are autoboxed
		// for the call.
		MethodAccess.invoke(mPlayer, "setLooping",
				new Class[] { Boolean.TYPE }, looping);
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		if (null == mPlayer) {
			return;
		}
		MethodAccess.invoke(mPlayer, "setScreenOnWhilePlaying", new Class[] { Boolean.TYPE },
				screenOn);
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		if (null == mPlayer) {
			return;
		}
		MethodAccess.invoke(
				mPlayer,
				"setVolume",
				new Class[] { Float.TYPE, Float.TYPE },
				leftVolume, rightVolume);
	}

	@Override
	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
		if (null == mPlayer) {
			return;
		}
		// The listener is kept by the base class first. The callback registered below ignores its
		// MediaPlayer argument and calls notifyOnPrepared.
		super.setOnPreparedListener(listener);

		MethodAccess.invoke(mPlayer, "setOnPreparedListener",new Class[] { MediaPlayer.OnPreparedListener.class },
				new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						notifyOnPrepared();
					}
				});
	}

	@Override
	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
		if (null == mPlayer) {
			return;
		}
		super.setOnCompletionListener(listener);
		MethodAccess.invoke(mPlayer, "setOnCompletionListener",new Class[] { MediaPlayer.OnCompletionListener.class },
				new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						notifyOnCompletion();
					}
				});
	}

	@Override
	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
		if (null == mPlayer) {
			return;
		}
		super.setOnBufferingUpdateListener(listener);
		// The percentage is forwarded unchanged.
		MethodAccess.invoke(mPlayer, "setOnBufferingUpdateListener",new Class[] { MediaPlayer.OnBufferingUpdateListener.class },
				new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						notifyOnBufferingUpdate(percent);

					}
				});
	}

	@Override
	public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
		if (null == mPlayer) {
			return;
		}
		super.setOnVideoSizeChangedListener(listener);
		MethodAccess.invoke(mPlayer, "setOnVideoSizeChangedListener",new Class[] { MediaPlayer.OnVideoSizeChangedListener.class },
				new MediaPlayer.OnVideoSizeChangedListener() {

					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width,
							int height) {
						// Only width and height come from the platform callback; the last two
						// arguments are 0.
						notifyOnVideoSizeChanged(width, height, 0, 0);
					}
				});
	}

	@Override
	public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
		if (null == mPlayer) {
			return;
		}
		super.setOnErrorListener(listener);
		MethodAccess.invoke(mPlayer, "setOnErrorListener",new Class[] { MediaPlayer.OnErrorListener.class },
				new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// The base class's boolean result is handed back to the player as the
						// callback's return value.
						return notifyOnError(what, extra);
					}
				});

	}

	@Override
	public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
		if (null == mPlayer) {
			return;
		}
		super.setOnInfoListener(listener);
		MethodAccess.invoke(mPlayer, "setOnInfoListener",new Class[] { MediaPlayer.OnInfoListener.class },
				new MediaPlayer.OnInfoListener() {

					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						// Info codes and extras pass through unchanged, and the base class's
						// result is returned.
						return notifyOnInfo(what, extra);
					}
				});

	}

	@Override
	public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
		if (null == mPlayer) {
			return;
		}
		super.setOnSeekCompleteListener(listener);
		MethodAccess.invoke(mPlayer, "setOnSeekCompleteListener",new Class[] { MediaPlayer.OnSeekCompleteListener.class },
				new MediaPlayer.OnSeekCompleteListener() {

					@Override
					public void onSeekComplete(MediaPlayer mp) {
						// Seek completion here comes from the player's own callback rather than
						// from a timer.
						notifyOnSeekComplete();
					}
				});
	}
	
	
}
