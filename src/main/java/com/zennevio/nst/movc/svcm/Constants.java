/*
 * Holds the base service address, read once from the svcm.url system property.
 */
package com.zennevio.nst.movc.svcm;

public class Constants {

    // svcm 服务地址，由系统属性 svcm.url 指定，默认本机
    public static final String URL_PRE = System.getProperty("svcm.url", "http://127.0.0.1:7080/svcm");

}
