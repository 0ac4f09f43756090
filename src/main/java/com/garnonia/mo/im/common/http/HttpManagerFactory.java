package com.garnonia.mo.im.common.http;

/**
 * 创建HttpManager.
 * 
 */
public class HttpManagerFactory {

    // Implementation instance created by the factory
    private static HttpManager sInstance = new HttpManagerImpl();

    /**
     * 返回HttpManager的实例.
     * 
     * @return HttpManager的实例
     */
    public static HttpManager getHttpManager() {
        // Always the same instance, created when this class loads.
        return sInstance;
    }
}
