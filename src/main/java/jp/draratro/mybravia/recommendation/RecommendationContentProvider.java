/*
 * Serves recommendation background images as a read-only pipe. openFile takes the URL-encoded
 * image URL from the URI path, opens it from ImageCache when cached and from the network
 * otherwise, and returns the read end of a pipe while a TransferThread copies the image into the
 * write end. The other ContentProvider methods return null or 0.
 */
package jp.draratro.mybravia.recommendation;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

import jp.draratro.mybravia.debug.Logger;

/**
 * おすすめの配信をするプロバイダのクラス(Notification使用)
 * キャッシュに画像があればキャッシュを使う。
 * 無ければURLの画像を使う。
 *
 */
public class RecommendationContentProvider extends ContentProvider {

    private static final String TAG = "Recommendation";
    /**
     * Must equal the authority this provider is registered under, since CONTENT_URI is built from
     * it and is what notifications ask for.
     */
    public static String AUTHORITY = "jp.draratro.mybravia.recommendation.RecommendationContentProvider";
    /**
     * Ends with "/" so the encoded image URL can be appended directly as the path.
     */
    public static String CONTENT_URI = "content" + "://" + AUTHORITY + "/";

    /*
     * InputStreamの内容をOutputStreamへ転送する
     *
     */
    static class TransferThread extends Thread {
        InputStream in;
        OutputStream out;

        public TransferThread(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public void run() {
            byte buffer[] = new byte[8192];
            int len;
            // Both streams are closed even when the copy fails, so the reading end sees its end.
            try (InputStream input = in; OutputStream output = out) {
                // read returns -1 at end of stream, which ends the loop.
                while ((len = input.read(buffer)) > 0) {
                    output.write(buffer, 0, len);
                }
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as an image, whatever its path.
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /*
     * キャッシュに画像があればキャッシュを使う。
     * なければURLを使う。
     *
     * @param uri  : エンコードされた画像URLをパスに持つuri
     * @param mode : mode
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException{
        ParcelFileDescriptor[] pipe = null;

        try {
            // With the leading slash removed and the text decoded, the path of a URI built by
            // buildRecommendation yields the original image URL again; only the first slash is
            // removed.
            String uriPath = uri.getPath().replaceFirst("/","");
            String decoded = URLDecoder.decode(uriPath, "utf-8");
            URL backgroundUrl = new URL(decoded);
            Logger.d(TAG, "ContentProvider backgroundUrl=" + decoded);

            // pipe[0] is the read end handed to the caller, and pipe[1] is the write end fed by
            // the copy thread.
            pipe = ParcelFileDescriptor.createPipe();
            InputStream in1 = null;

            ImageCache imageCache = new ImageCache(getContext());
            InputStream cache = imageCache.getCacheStream(backgroundUrl);
            if (cache == null) {
                Logger.d(TAG, "ContentProvider cache is none. url=" + backgroundUrl.toString());
                in1 = backgroundUrl.openStream();
            } else {
                Logger.d(TAG, "ContentProvider cache is available. url=" + backgroundUrl.toString());
                in1 = cache;
            }

            // Copying on its own thread lets openFile return at once; a reader blocks until data
            // arrives and sees end of file when the thread closes the write end.
            new TransferThread(in1,new ParcelFileDescriptor.AutoCloseOutputStream(
                    pipe[1])).start();

        } catch (UnsupportedEncodingException e) {
            // Decoding comes before createPipe, so on this path pipe is still null and the method
            // throws FileNotFoundException below.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // The image cannot be read: a pipe already made is closed, so no reader waits on it.
            if (pipe != null) {
                try {
                    pipe[0].close();
                    pipe[1].close();
                } catch (IOException ignored) {
                }
                pipe = null;
            }
        }
        // Without a pipe there is no image to give.
        if (pipe == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return pipe[0];
    }
}
