/*
 * Keeps downloaded images in a disk LRU cache under the app cache directory, keyed by a name
 * derived from each URL. downloadToCache fetches a URL only when its key has no entry, streaming
 * the body into a cache editor and committing it. getCacheStream later opens the stored bytes for
 * the same URL. Both go through getKey, so a URL that yields no key is neither stored nor read.
 */
package jp.draratro.mybravia.recommendation;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.CRC32;

import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.debug.Logger;

public class ImageCache {
    private static final String TAG = "Recommendation";

    /**
     * The cache is opened with one value per entry, so index 0 is that single value.
     */
    private static final int DISK_CACHE_INDEX = 0;
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    private DiskLruCache diskLruCache;

    /**
     * A cache needs a Context to find its directory, so the no-argument constructor stays private.
     */
    private ImageCache() {}

    public ImageCache(Context context) {
        String cachePath = context.getCacheDir() + File.separator + Config.DISK_CACHE_SUBDIR;
        try {
            // Opened with app version 1 and a size limit from Config; if opening fails, the error
            // is only printed and the field stays null.
            diskLruCache = DiskLruCache.open(new File(cachePath), 1, 1, Config.DISK_CACHE_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void downloadToCache(URL url) {
        if(url == null) {
            return;
        }
        try {
            //キャッシュのキー作成
            String key = getKey(url);
            if (key == null) {
                return;
            }
            //キャッシュ取得できていたらダウンロードせずに終了
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            // A hit closes the snapshot right away, since only the entry's existence is needed.
            if(snapshot != null) {
                Logger.d(TAG, "key is cached. key="+key);
                snapshot.close();
                return;
            }
            //キャッシュへの書き込み準備
            DiskLruCache.Editor editor = diskLruCache.edit(key);
            //画像ダウンロードするioの準備
            try (InputStream inputStream = new BufferedInputStream(url.openStream(), IO_BUFFER_SIZE);
                 OutputStream out = new BufferedOutputStream(editor.newOutputStream(DISK_CACHE_INDEX), IO_BUFFER_SIZE)) {
                // 画像ダウンロード
                byte[] data = new byte[IO_BUFFER_SIZE];
                for (int n; (n = inputStream.read(data)) != -1; ) {
                    out.write(data, 0, n);
                }
            } catch (IOException e) {
                // A failed download is aborted, so a later call can edit the key again.
                editor.abort();
                throw e;
            }
            //ダウンロード完了後処理
            // The entry becomes readable only after commit, once both streams are closed.
            editor.commit();
            Logger.d(TAG, "cache ok! size="+diskLruCache.size()+" key="+key+" url="+url.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a stream over the cached entry, or null when the URL is null, has no key, is not
     * cached or the read fails; nothing here closes the returned stream.
     */
    public InputStream getCacheStream(URL url) {
        if(url == null){
            return null;
        }
        InputStream inputStream = null;
        //キャッシュのキー作成
        String key = getKey(url);
        if (key == null) {
            return null;
        }
        try {
            //キャッシュから取得
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            if(snapshot == null){
                Logger.d(TAG, "key is not cached. key="+key);
            }else {
                inputStream = snapshot.getInputStream(DISK_CACHE_INDEX);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    public void close() throws IOException {
        diskLruCache.close();
    }

    public void clearAll() throws IOException {
        // DiskLruCache.delete closes the cache and removes its directory, so this instance can't
        // be used again afterwards.
        diskLruCache.delete();
    }

    public long getSize() {
        return diskLruCache.size();
    }

    private String getKey(URL url) {
        String keyFileName = getFileName4Key(url);
        if(keyFileName == null || keyFileName.equals("")) {
            return null;
        }
        byte[] bytes = null;
        try {
            bytes = url.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);
        String crcKey = Integer.toHexString((int)crc32.getValue());
        String key = crcKey + keyFileName;
        //長すぎたら切り捨て
        if(key.length() > 62) {
            key = key.substring(0,61);
        }
        Logger.d(TAG, "key="+key+" url="+url+" fileNameKey="+keyFileName);
        return key;
    }

    /**
     * Takes the last path segment plus the query, removes every character other than ASCII letters
     * and digits, and lowercases the rest; /img/Card_01.png?v=2 gives card01pngv2. Since only
     * letters and digits remain, the URL encoding step leaves the text unchanged.
     */
    private String getFileName4Key(URL url) {
        String path = url.getPath();
        String[] arrPaths = path.split("/");
        // A "/" path splits to no elements and gives no file name; getKey then gives no key.
        String key = arrPaths.length > 0 ? arrPaths[arrPaths.length - 1] : "";
        String query = url.getQuery();
        if(query == null) {
            query = "";
        }
        key += query;
        key = key.replaceAll("[\\W_]","");
        try {
            key = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        key = key.toLowerCase();
        return key;
    }
}
