/*
 * Declares two face image uploads, detect and compare, each sending a umId text part and raw image
 * bytes as a file part to its own path, plus result codes.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.BaseResult;

public interface UploadFaceService extends NetService {

    String DETECT_UPLOAD_URL = "/mo/pamoPhone/detectFace.do";
    String COMPARE_UPLOAD_URL = "/mo/pamoPhone/compareFace.do";
    String PARAM_UMID = "umId";
    String PARAM_FILE = "file";
    
    // 操作成功接口
    int RESULT_CODE_CALL_SUCCESSFUL = 200;
    // 操作异常接口
    int RESULT_CODE_CALL_EXCEPTION = 300;
    // 重复请求
    int RESULT_CODE_CALL_EXIST = 1;
    // 操作失败接口
    int RESULT_CODE_CALL_FAILURE = 500;
    
    public BaseResult detectFace(String umId, byte[] fileBuf);

    public BaseResult compareFace(String umId, byte[] fileBuf);
}
