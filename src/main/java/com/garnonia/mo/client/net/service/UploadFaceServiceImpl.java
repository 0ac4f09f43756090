/*
 * Uploads a face image as a multipart POST to either the detect or the compare path and parses the
 * JSON reply into a BaseResult. Both methods put umId in a text part and the bytes in a file part
 * named after umId, send them with sendHttpClientPost, log only the reply, and accept only code
 * 200. Errors map as in the other services: 1000 for I/O, 3000 for a null parse, 4000 for any
 * other exception, otherwise the server's code and message.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.im.common.http.CustomMultipartEntity;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadFaceServiceImpl extends AbstractHttpService implements UploadFaceService {

    public UploadFaceServiceImpl(Context context, String host) {
        super(context, host);
    }

    @Override
    protected String getTag() {
        return "UploadFaceService";
    }

    /**
     * Builds the body with the library's MultipartEntity in browser-compatible mode; the request
     * body is never logged, only the reply.
     */
    @Override
    public BaseResult detectFace(String umId, byte[] fileBuf) {
        BaseResult result = null;
        
        DefaultHttpClient client = getHttpClient();
        // The file part's name is umId plus .jpg, so umId u1 uploads as u1.jpg whatever format the
        // bytes actually hold.
        try {

            // 初始化post
            HttpPost post = new HttpPost(getHost() + DETECT_UPLOAD_URL);
            
            // set params and file
            MultipartEntity mulEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // 设置接口参数
            mulEntity.addPart(PARAM_UMID, new StringBody(umId));
            
            // 设置上传文件
            mulEntity.addPart(PARAM_FILE, new ByteArrayBody(fileBuf, umId + ".jpg"));
            
            // 发送请求
            HttpResponse response = this.sendHttpClientPost(client, post, mulEntity);

            // 处理返回结果
            HttpEntity entity = response.getEntity();
            String responseBody = EntityUtils.toString(entity);

            Logging.v(getTag() + "(UploadFaceService detectFace) receive data " + responseBody);

            // 解析返回数据
            Gson gson = new Gson();
            // Malformed JSON makes Gson throw, which the last handler maps to 4000.
            result = gson.fromJson(responseBody, BaseResult.class);

            // 根据result code抛出异常
            if (result == null) {
                throw new MessagingException(3000);
            }

            if (RESULT_CODE_CALL_SUCCESSFUL != result.getResultCode()) {
                throw new MessagingException(result.getResultCode(),result.getResultMessage());
            }
        } catch (MessagingException e) {
            throw e;
        } catch (IOException e) {
            // StringBody's constructor can throw UnsupportedEncodingException, which is an
            // IOException, so that failure also arrives here as 1000.
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            // 关闭连接
            client.getConnectionManager().shutdown();
        }

        // Non-null whenever reached, because null results and codes other than 200 have already
        // thrown.
        return result;
    }
    /**
     * Same steps as detectFace, but builds the body with CustomMultipartEntity instead of the
     * library's MultipartEntity and posts to the compare path.
     */
    @Override
    public BaseResult compareFace(String umId, byte[] fileBuf) {
        
        BaseResult result = null;
        
        DefaultHttpClient client = getHttpClient();
        try {
            // 初始化post
            HttpPost post = new HttpPost(getHost() + COMPARE_UPLOAD_URL);
            
            // set params and file
            CustomMultipartEntity mulEntity = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // 设置接口参数
            mulEntity.addPart(PARAM_UMID, new StringBody(umId));
            
            // 设置上传文件
            mulEntity.addPart(PARAM_FILE, new ByteArrayBody(fileBuf, umId + ".jpg"));
             
            // 发送请求
            HttpResponse response = this.sendHttpClientPost(client, post, mulEntity);

            // 处理返回结果
            HttpEntity entity = response.getEntity();
            String responseBody = EntityUtils.toString(entity);

            Logging.v(getTag() + "(UploadFaceService compareFace) receive data " + responseBody);

            // 解析返回数据
            Gson gson = new Gson();
            result = gson.fromJson(responseBody, BaseResult.class);

            // 根据result code抛出异常
            if (result == null) {
                throw new MessagingException(3000);
            }

            if (RESULT_CODE_CALL_SUCCESSFUL != result.getResultCode()) {
                throw new MessagingException(result.getResultCode(),result.getResultMessage());
            }
        } catch (MessagingException e) {
            // Rethrown untouched so the broader handlers below do not replace the server's code
            // with 1000 or 4000.
            throw e;
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            // 关闭连接
            client.getConnectionManager().shutdown();
        }

        return result;
    }

}
