/*
 * Downloads one URL to a local file on a pool thread. run first holds a lock shared by all
 * download threads while it creates the parent directory and settles any clash with an existing
 * file by asking the callback. It then records the chosen path on the request, issues a GET, and
 * streams the body to the file, reporting progress, finish or error to the callback. The finally
 * block closes the streams, shuts down the client and tells the manager the work stopped, on early
 * returns as well.
 */
package com.garnonia.mo.im.common.http.download;

import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.garnonia.mo.im.common.http.Action;
import com.garnonia.mo.im.common.http.Event;
import com.garnonia.mo.im.common.http.HttpRequest;
import com.garnonia.mo.im.common.http.HttpWorkThread;
import com.garnonia.mo.im.common.http.RequestCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 文件下载线程.
 * 
 */
public class FileDownloadThread extends HttpWorkThread {

    /**
     * Static, so directory creation and the exists-or-rename check run for one download at a time;
     * two threads could otherwise both pick the same free name.
     */
    private static Object lock = new Object();

    private FileDownloadRequest request;
    private RequestCallback callback;

    /**
     * 构造函数.
     * 
     * @param request
     *            上传下载请求.
     */
    public FileDownloadThread(FileDownloadRequest request) {
        this.request = request;
        callback = request.getCallback();
    }

    @Override
    public String toString() {
        return "FileDownloadThread[" + getName() + "," + getPriority() + "]";
    }

    @Override
    public void run() {
        // Background priority keeps downloads from competing with the UI thread for CPU.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        HttpClient client = null;
        try {
            // 若目标文件已存在且必要时更改文件名(异步线程加锁).
            String path = request.getFilePath();
            File file = new File(path);
            synchronized (lock) {
                File parent = file.getParentFile();
                // A plain file standing where the directory should be is deleted, so mkdirs can
                // create the directory.
                if (!parent.exists() || !parent.isDirectory()) {
                    parent.delete();
                    parent.mkdirs();
                }
                // With no callback, an existing file is left in place and later truncated and
                // overwritten by FileOutputStream.
                if (file.exists()) {
                    if (callback != null) {
                        Action a = callback.onHandleEvent(Event.downloadFileAlreadyExist);
                        if (a != null) {
                            if (a == Action.reportErrorWhenDownloadFileAlreadyExist) {
                                callback.onError(request, Event.downloadFileAlreadyExist);
                                // This return is inside try, so finally still closes up and calls
                                // notifyWorkStop.
                                return;
                            } else if (a == Action.replaceWhenDownloadFileAlreadyExist) {
                                file.delete();
                            } else if (a == Action.renameWhenDownloadFileAlreadyExist) {
                                file = getReplaceFile(path);
                            }
                        } else {
                            // A null Action means replace, the default behaviour RequestCallback
                            // documents.
                            file.delete();
                        }
                    }
                }
            }
            // 记录实际文件地址.
            Log.i(TAG, this + " acturalFilePath:" + file.getAbsolutePath());
            // Set before the transfer, so onFinish and error handlers can read the final path.
            request.setActuralFilePath(file.getAbsolutePath());

            // 下载数据.
            String url = request.getUrl();
            Log.i(TAG, this + " " + url);
            client = getHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = NBSInstrumentation.execute(client, httpGet);
            // A null response ends the download with no error callback; only the finally cleanup
            // runs.
            if (response == null) {
                return;
            }
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200, including other 2xx codes, is reported as responseNotOK.
            if (statusCode != HttpStatus.SC_OK) {
                postOnError(Event.responseNotOK);
                return;
            }
            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity.getContent();
            if (inputStream == null) {
                postOnError(Event.noContentReturn);
                return;
            }
            in = new BufferedInputStream(inputStream);
            out = new BufferedOutputStream(new FileOutputStream(file));
            byte[] b = new byte[1024];
            int tmp = 0;
            long i = 0L;
            // The length is -1 when the server sends none; it reaches onProgress unchanged, so
            // callbacks must handle an unknown total.
            long max = entity.getContentLength();
            // Each read returns at most 1024 bytes, and onProgress gets the running total after
            // every chunk. A 2500-byte body might report 1024, 2048, then 2500.
            while ((tmp = inputStream.read(b)) != -1) {
                out.write(b, 0, tmp);
                i += tmp;
                if (callback != null) {
                    callback.onProgress(i, max);
                }
            }
            out.flush();
            if (callback != null) {
                // Passes the path recorded earlier, which differs from getFilePath when the file
                // was renamed.
                callback.onFinish(request, request.getActualFilePath());
            }
        } catch (IOException e) {
            Log.e(TAG, "", e);
            // IO failures become ioException, and any other throwable becomes otherException; both
            // still go through finally.
            postOnError(Event.ioException);
        } catch (Throwable t) {
            Log.e(TAG, "", t);
            postOnError(Event.otherException);
        } finally {
            closeSafely(in);
            closeSafely(out);
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            // Runs last, after cleanup, so the request is freed only once the file and the
            // connection are closed.
            notifyWorkStop();
        }
    }

    /**
     * 获取替换文件. <br>
     * 注意:本函数会在本地文件系统创建一个新文件.
     * 
     * @param oldFile
     *            原文件地址.
     * @return 替换文件.
     * @throws IOException
     *             得不到文件的异常
     */
    private File getReplaceFile(String oldFile) throws IOException {
        // Splits at the last dot, so /a/b.jpg becomes /a/b(1).jpg, then /a/b(2).jpg. A file name
        // with no dot gets the number appended at its end.
        int lastIndex = oldFile.lastIndexOf('.');
        // A dot before the last separator belongs to a directory, so the number goes at the end:
        // /a.b/c becomes /a.b/c(1).
        if (lastIndex <= oldFile.lastIndexOf(File.separatorChar)) {
            lastIndex = oldFile.length();
        }
        String name = oldFile.substring(0, lastIndex);
        String ext = oldFile.substring(lastIndex);
        int alias = 1;
        while (true) {
            String newFileFormat = "%s(%d)%s";
            // Tries increasing numbers until a name is free; the counter starts at 1 on every
            // call.
            String newFileName = String.format(newFileFormat, name, alias++, ext);
            File newFile = new File(newFileName);
            if (!newFile.exists()) {
                // Creating the file while the caller holds the lock reserves the name, so the next
                // thread finds it taken.
                newFile.createNewFile();
                return newFile;
            }

        }
    }

    /**
     * 把请求回调传来的错误信息.
     * 
     * @param e
     *            事件
     */
    private void postOnError(Event e) {
        // Errors are dropped when the request has no callback.
        if (callback != null) {
            callback.onError(request, e);
        }
    }

    /**
     * 不抛出异常的关闭流.
     * 
     * @param stream
     *            可关闭的流
     */
    private void closeSafely(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    @Override
    public HttpRequest getRequest() {
        return request;
    }
}
