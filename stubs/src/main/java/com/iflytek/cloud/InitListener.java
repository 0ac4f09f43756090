/* Stand-in for the iFlytek cloud speech SDK (native code and a cloud service, not on Maven). */
package com.iflytek.cloud;

public interface InitListener {
    /** code 0 when the engine is ready. */
    void onInit(int code);
}
