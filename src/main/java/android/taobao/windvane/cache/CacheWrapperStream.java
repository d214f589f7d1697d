/*
 * Serves a cached body as an InputStream whose underlying stream is fetched from CacheStore only
 * when first needed. The first bulk read blocks on the DataSource until its data is ready. After
 * that, each read goes to the cached file only while the DataSource status is 0. Otherwise it
 * returns -1 and, when the cache key is the URL itself, posts message 402 to the handler. close
 * releases the underlying stream and drops the handler, and most other overrides only log and
 * defer to the base class.
 */
package android.taobao.windvane.cache;

import android.os.Handler;
import android.taobao.windvane.data.DataSource;
import android.taobao.windvane.util.TaoLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * 缓存读取包装类
 */
public class CacheWrapperStream extends InputStream {
    /**
     * 标识请求url
     */
    private String cacheKey;

    /**
     * 流
     */
    private InputStream inputStream;

    /**
     * 有效性对象 (首次读取时用来等待数据准备)
     */
    private DataSource dataSource;

    /**
     * Callback
     */
    private Handler handler;

    private String url;

    /**
     * 用于标识是否已经处于读取准备 <br>
     * true 为数据准备结束(由防止多次读取准备) false 数据准备未结束
     */
    private boolean prepared = false;

    public CacheWrapperStream(String url, DataSource dataSource, String cacheKey,
                              Handler handler) {
        this.cacheKey = cacheKey;
        this.dataSource = dataSource;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Routes the one-argument form through the three-argument read, so it also gets the
        // first-read wait and the status check.
        return read(buffer, 0, buffer.length);
    }

    /**
     * 读取数据
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // 在第一次读取时阻塞等待
        int ret = -1;
        if (!prepared) {
            // The flag is set before waiting, so the wait happens at most once even if waitForData
            // throws; with a null DataSource no wait happens and every read returns -1.
            prepared = true;
            if (dataSource != null) {
                if (TaoLog.isEnabled()) {
                    TaoLog.debug("WVCacheWrapperStream", cacheKey + ", wait for prepare data");
                }
                dataSource.waitForData();
            }
        }

        // Status is rechecked on every call, not only the first, so a status that later moves off
        // 0 ends the stream at the next read.
        if (dataSource != null && dataSource.status == 0) {
            ret = readFile(cacheKey, buffer, offset, length);
        } else {
            // The 402 message is sent only while the key equals the URL and close has not cleared
            // the handler, and it is sent again on each further read in this state.
            if (cacheKey.equals(url) && handler != null) {
                handler.sendEmptyMessage(402);
            }
            ret = -1;
        }
        return ret;
    }

    /**
     * 读取文件
     *
     * @param cacheKey 缓存Key
     * @param buffer   to read the data into
     * @param offset   where to start writing the data
     * @param length   maximum number of bytes to read
     */
    private int readFile(String cacheKey, byte[] buffer, int offset, int length)
            throws IOException {
        int ret;
        // 判断流是否可用
        if (inputStream == null) {
            // The cached stream is looked up lazily and kept in the field, so later reads continue
            // from the same position; with no entry the read reports end of stream and the lookup
            // is retried on the next call.
            WrapFileInfo fi = CacheStore.getInstance().getFileInfo(cacheKey);
            if (fi != null) {
                inputStream = fi.stream;
            } else {
                if (TaoLog.isEnabled()) {
                    TaoLog.warn("WVCacheWrapperStream", "readFile null fileinfo");
                }
                return -1;
            }
        }

        // The caller's range is passed straight through, so the result follows the wrapped
        // stream's contract, including -1 at its end.
        ret = inputStream.read(buffer, offset, length);
        if (TaoLog.isEnabled()) {
            TaoLog.verbose("WVCacheWrapperStream", "readFile read: " + ret);
        }

        return ret;
    }

    @Override
    public void close() throws IOException {
        if (TaoLog.isEnabled()) {
            TaoLog.debug("WVCacheWrapperStream", cacheKey + ", close ");
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                TaoLog.error("WVCacheWrapperStream", "inputStream close exception, " + e.getMessage());
            } finally {
                inputStream = null;
            }
        }
        // Dropping the handler stops any later 402 messages from this stream.
        handler = null;
        super.close();
    }

    @Override
    public int available() throws IOException {
        if (TaoLog.isEnabled()) {
            TaoLog.debug("WVCacheWrapperStream", cacheKey + ", available ");
        }
        // The base InputStream returns 0, so callers get no size hint here.
        return super.available();
    }

    @Override
    public void mark(int readlimit) {
        if (TaoLog.isEnabled()) {
            TaoLog.debug("WVCacheWrapperStream", cacheKey + ", mark ");
        }
        super.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        if (TaoLog.isEnabled()) {
            TaoLog.debug("WVCacheWrapperStream", cacheKey + ", markSupported ");
        }
        // 缓存流不支持标记
        return super.markSupported();
    }

    @Override
    public int read() {
        if (TaoLog.isEnabled()) {
            TaoLog.debug("WVCacheWrapperStream", cacheKey + " read() ");
        }
        return 0;
    }

    @Override
    public synchronized void reset() throws IOException {
        if (TaoLog.isEnabled()) {
            TaoLog.debug("WVCacheWrapperStream", cacheKey + ", reset ");
        }
        // The base class rejects reset with an IOException, matching the unsupported mark.
        super.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        if (TaoLog.isEnabled()) {
            TaoLog.debug("WVCacheWrapperStream", cacheKey + ", skip byteCount:" + byteCount);
        }
        // The base implementation skips by reading into a scratch buffer through read(byte[], int,
        // int), so skipping also waits for data and honours the status check.
        return super.skip(byteCount);
    }
}
