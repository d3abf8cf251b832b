/*
 * Downloads an image over a synchronous HTTP GET and turns it into a compressed Bitmap. The body
 * is streamed into memory, into a temp file in the app cache directory, or into both. While
 * reading, progress is posted to a main-thread Handler as ProgressObj messages. The stop flag set
 * by stop() is checked before the request, inside the read loop and after it. A stop at any of
 * these points makes fetch return null and delete the temp file.
 */
package com.netease.loginapi.image.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.image.BitmapUtils;
import com.netease.loginapi.image.ImageCompressArgs;
import com.netease.loginapi.image.ImageException;
import com.netease.loginapi.image.ImageLoader;
import com.netease.loginapi.image.ImageResult;
import com.netease.loginapi.image.Progressable;
import com.netease.loginapi.image.TaskInput;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class RemoteImageLoader implements ImageLoader {
    private static final int BUFFER_SIZE = 2048;
    boolean stop;

    /**
     * Bound to the main looper so Progressable callbacks run on the UI thread even though fetch
     * blocks on a worker thread. Every message counts as handled.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj instanceof ProgressObj) {
                ProgressObj obj = (ProgressObj) msg.obj;
                //回调进度
                obj.progressable.onProgress(obj.percent);
            }
            return true;
        }
    });


    private void print(Object message) {
    }


    @Override
    public ImageResult fetch(TaskInput input) throws ImageException {
        HttpResponse response = null;
        File file = null;
        FileOutputStream fos = null;
        try {
            //创建缓存文件，不可用时为null。
            File dir = URSdk.getContext().getCacheDir();
            if (dir != null) {
                file = File.createTempFile("img_", "_tmp", dir);
            } else {
                print("#读取本地图片缓存文件夹失败。");
            }
            // An unwritable temp file is dropped, which leaves only the in-memory path available.
            if ((file != null) && !file.canWrite()) {
                print("#创建本地图片缓存失败，文件不可写。");
                file = null;
            }
            // Stopping here returns null before any network request is made.
            if (stop) {
                if (file != null) {
                    file.delete();
                }
                return null;
            }
            response = URSHttp.sync().create().get(input.uri, input.params);

            //状态码校验
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 and 206 are accepted; any other code becomes the exception message.
            if (statusCode != 200 && statusCode != 206) {
                throw new ImageException(ImageException.SeriousLevel.NORMAL, statusCode + "");
            }
            List<Header> headers = response.getHeaders("Content-Length");
            int fileLen = 0;
            if (headers != null) {
                // Only the first Content-Length value is used. A non-numeric value throws, and the
                // catch block below converts that into an ImageException.
                fileLen = headers.size() > 0 ? Integer.valueOf(headers.get(0).getValue()) : 0;
            }
            //如果没有包含长度请求头，则尝试使用Accept-Length字段描述长度。
            if (fileLen == 0) {
                List<Header> acceptHeaders = response.getHeaders("Accept-Length");
                if (acceptHeaders != null && acceptHeaders.size() > 0) {
                    fileLen = Integer.valueOf(acceptHeaders.get(0).getValue());
                }
            }
            //长度已知且不超过阈值时采用内存来缓存数据，否则写入本地文件后再读取。
            boolean inMem = (fileLen != 0) ? (fileLen <= MAX_IN_MEM_SIZE / 3) : false;
            //如果文件无法写入。
            if (file == null && !inMem) {
                print("#图片大小超过限定值并且无法访问本地存储以创建缓存文件，无法执行请求。");
                throw new ImageException(ImageException.SeriousLevel.SERIOUS, "图片大小超过限定值并且无法访问本地存储以创建缓存文件，无法执行请求");
            } else if (!inMem) {
                print("#图片大小超过限定值，将写入本地后再读取。file length:" + fileLen);
            }

            byte[] buff = new byte[BUFFER_SIZE];
            InputStream source = response.getEntity();
            ByteArrayOutputStream baos = null;
            if (inMem) {
                baos = new ByteArrayOutputStream(fileLen);
            }
            // The temp file is written even when buffering in memory, so both sinks receive the
            // same bytes.
            if (file != null) {
                fos = new FileOutputStream(file);
            }
            //设置一个未知的初始大小
            if (fileLen == 0 && input.getProgressable() != null) {
                Message message = mHandler.obtainMessage();
                message.obj = new ProgressObj(-1, input.getProgressable());
                mHandler.sendMessage(message);
            }
            int readed = 0;
            long downloadLen = 0;
            while ((readed = source.read(buff)) != -1) {
                if (stop) {
                    break;
                }
                // Progress uses the bytes counted before this chunk, so it never reports 1.0. For
                // example, with fileLen 4096 and 2048-byte reads, it reports 0.0 and then 0.5.
                if (input.getProgressable() != null && fileLen != 0) {
                    Message message = mHandler.obtainMessage();
                    message.obj = new ProgressObj((float) (downloadLen / (double) fileLen), input.getProgressable());
                    mHandler.sendMessage(message);
                }
                if (baos != null) {
                    baos.write(buff, 0, readed);
                }
                if (fos != null) {
                    fos.write(buff, 0, readed);
                }
                downloadLen += readed;
            }
            if (fos != null) {
                fos.flush();
                fos.close();
            }
            if (baos != null) {
                baos.close();
            }
            // A stop during the loop discards the partial download.
            if (stop) {
                if (file != null && file.exists()) {
                    file.delete();
                }
                return null;
            }

            //图片压缩
            ImageCompressArgs args = input.getCompressArgs();
            Bitmap answer = null;
            // Decodes from the byte array when buffered in memory, otherwise from the temp file
            // path.
            if (inMem) {
                answer = BitmapUtils.compress(baos.toByteArray(), args);
            } else if (file != null) {
                answer = BitmapUtils.compress(file.getAbsolutePath(), args);
            }
            // The temp file is kept on success and its path is returned. The path is an empty
            // string when no file could be created.
            return new ImageResult((file == null ? "" : file.getAbsolutePath()), answer);
        } catch (Exception e) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            if (file != null) {
                file.delete();
            }
            throw ImageException.from(e);
        } finally {
            //Here We MUST close the response
            if (response != null) {
                response.close();
            }
        }
    }

    //关闭此加载器。
    @Override
    public void stop() {
        // Nothing here resets the flag, so once stopped, each later fetch returns null before
        // requesting.
        this.stop = true;
    }

    /**
     * Carries a percent and its callback through Message.obj to the main-thread handler.
     */
    static class ProgressObj {
        public float percent;
        public Progressable progressable;

        public ProgressObj(float percent, Progressable progressable) {
            this.percent = percent;
            this.progressable = progressable;
        }
    }
}
