/*
 * Singleton that supplies a fixed help-desk host and builds the help page path by appending a
 * business type and a client IM number as query parameters. The public constants are the business
 * type values callers pass in.
 */
package com.garnonia.mo.client;

/**业务类型,根据不同的类型去显示不同的帮助
 */
public  class BusinessType {

    public static final String HAPPYPINGAN_EOA = "HAPPYPINGAN_EOA";
    public static final String HAPPYPINGAN_FCS = "HAPPYPINGAN_FCS";
    public static final String HAPPYPINGAN_HRMS = "HAPPYPINGAN_HRMS";
    public static final String HAPPYPINGAN_HREAV = "HAPPYPINGAN_HREAV";
    public static final String HAPPYPINGAN_SALARY = "HAPPYPINGAN_SALARY";
    public static final String HAPPYPINGAN_ADDRBK = "HAPPYPINGAN_ADDRBK";
    public static final String HAPPYPINGAN_OAS = "HAPPYPINGAN_OAS";

    private static final String HOST = "http://helpdesk.example:82";
    private static final String PARAM_URL = "/HelpDesk/HelpDesk/index.html?weAppNo=HAPPYPINGAN_09";
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final BusinessType instance = new BusinessType();

    private BusinessType(){
    }

    public static BusinessType getInstance(){
        return instance;
    }

    public String getBusinessHost(){
        return HOST;
    }

    public String getBusinessUrl(String businessType, String clientImNo){
        // Values are concatenated as given, so ("X", "42") yields the base path followed by
        // &businessType=X&clientImNo=42, and a null argument becomes the text null.
        return PARAM_URL + "&businessType=" + businessType + "&clientImNo=" + clientImNo;
    }

}
