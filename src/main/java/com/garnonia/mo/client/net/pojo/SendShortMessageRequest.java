package com.garnonia.mo.client.net.pojo;

/**
 * 发送短信请求用的对象
 *
 */
public class SendShortMessageRequest extends BaseRequest {

    /**
     * 打电话时收件人的电话号码
     */

    private String phoneNO;
    /**
     * 要发送的微信用户的id
     */
    private String tofriendId;
    /**
     * 要发送到的微信用户的名字
     */
    private String tofriendName;
    /**
     * @return the phoneNO
     */
    public String getPhoneNO() {
        return phoneNO;
    }
    /**
     * @param phoneNO the phoneNO to set
     */
    public void setPhoneNO(String phoneNO) {
        // Takes the recipient's phone number, while tofriendId and tofriendName identify the
        // WeChat user. None of the three is checked for null or empty, so they go out exactly as
        // set.
        this.phoneNO = phoneNO;
    }
    /**
     * @return the tofriendId
     */
    public String getTofriendId() {
        return tofriendId;
    }
    /**
     * @param tofriendId the tofriendId to set
     */
    public void setTofriendId(String tofriendId) {
        this.tofriendId = tofriendId;
    }
    /**
     * @return the tofriendName
     */
    public String getTofriendName() {
        return tofriendName;
    }
    /**
     * @param tofriendName the tofriendName to set
     */
    public void setTofriendName(String tofriendName) {
        this.tofriendName = tofriendName;
    }

  

}
