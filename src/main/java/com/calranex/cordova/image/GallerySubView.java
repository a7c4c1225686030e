/*
 * Represents one gallery page: a translucent dark layer holding a ScaleImageView, with a centred
 * progress spinner above it. load(url) runs a background task that turns the URL into an MD5 hex
 * file name. If a non-empty file of that name is already cached, its path is used; otherwise the
 * image is downloaded, decoded and re-encoded as JPEG into the cache directory. Back on the UI
 * thread, the spinner is hidden and the local path goes to the image view, or a toast appears when
 * no path was produced. The cache directory is a fixed folder on external storage when it is
 * mounted, and the app's cache directory otherwise.
 */
package com.calranex.cordova.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GallerySubView extends RelativeLayout {
    private Context context;
    private ScaleImageView imageView;
    private ProgressBar progBar;//进度条
    public GallerySubView(Activity context) {
        super(context);
        initView(context);
    }

    public GallerySubView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GallerySubView(Activity context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Activity context) {
        this.context = context;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        // Uses black at alpha 0x55 out of 0xFF, roughly one third opaque.
        this.setBackgroundColor(Color.argb(0x55, 0x00, 0x00, 0x00));
        this.imageView = new ScaleImageView(context);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.imageView.setLayoutParams(imageLayoutParams);
        this.addView(this.imageView);
        // The spinner is added after the image view, so it draws on top of the image.
        this.progBar = new ProgressBar(context);
        RelativeLayout.LayoutParams progLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.progBar.setLayoutParams(progLayoutParams);
        this.addView(this.progBar);
    }

    /**
     * Every call starts a new task. A page that is rebuilt reloads each time, though it is served
     * from the cached file once one exists.
     */
    public void load(String imgUrl) {
        getDisplay(imgUrl);
    }

    public void showProgBar() {
        this.progBar.setVisibility(VISIBLE);
    }

    public void closeProgBar() {
        this.progBar.setVisibility(GONE);
    }

    /**
     * 如果imgUrl错误，需要处理加载失败情况
     */
    private void getDisplay(final String imgUrl) {
        // Hides any spinner left from an earlier load; onPreExecute shows it again for this task.
        closeProgBar();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                showProgBar();
            }

            @Override
            protected void onPostExecute(String imgPath) {
                // Runs on the UI thread. A null path means the image was not cached and the
                // download or decode produced nothing.
                closeProgBar();
                if(imgPath != null) {
                    imageView.load(imgPath);
                } else {
                    Toast.makeText(context, "无法查看图片", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                //以地址的MD5作为本地文件名，已缓存则直接使用
                String path = null;
                // The same URL always maps to the same 32-character name, which is what lets a
                // later load find the cached file.
                String imageName = stringToMD5(imgUrl);
                File file = new File(getDir(), imageName);
                // The length check treats an empty file as missing, so a zero-byte file triggers a
                // fresh download.
                if (file.exists() && file.length() > 0) {
                    path = file.getPath();
                } else {
                    try {

                        // 1.得到访问地址的URL
                        URL url = new URL(imgUrl);
                        // 2.得到网络访问对象java.net.HttpURLConnection
                        HttpURLConnection connection = (HttpURLConnection) url
                                .openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        // 3.得到InputStream
                        InputStream is = connection.getInputStream();
                        // 4.讲InputStream转换成bitmap
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        connection.disconnect();
                        if(bitmap != null){
                            // Writes the file under the MD5 name with no extension, whatever the
                            // source format was.
                            path = saveFile(bitmap, imageName);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return path;
            }
        }.execute();
    }

    /**
     * 保存到本地
     *
     * @param bm
     * @param imageName
     * @throws IOException
     */
    private String saveFile(Bitmap bm, String imageName) throws IOException {
        File dirFile = getDir();
        File myCaptureFile = new File(dirFile, imageName);
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile));
        // Always encodes as JPEG at quality 80.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        return myCaptureFile.getPath();
    }

    private File getDir() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);   //检查sd卡是否存在
        File dirFile;
        if (sdCardExist) {
            // Builds a fixed subfolder under the external storage root.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/seed/lfyj/image";
            dirFile = new File(path);
        }else{
            dirFile = context.getCacheDir();
        }
        // Creates any missing parent folders; when the folder already exists, this does nothing.
        dirFile.mkdirs();
        return dirFile;
    }

    /**
     * Converts the 16-byte MD5 digest of the UTF-8 string to 32 lowercase hex characters. Returns
     * null if the algorithm or the charset is unavailable.
     */
    public static String stringToMD5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(
                    string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // b & 0xFF maps the signed byte to 0–255. Values below 0x10 get a leading zero so each
            // byte takes two characters; for example, 0x0A becomes "0a" and byte -1 becomes 255,
            // which is "ff".
            if ((b & 0xFF) < 0x10){
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

}
