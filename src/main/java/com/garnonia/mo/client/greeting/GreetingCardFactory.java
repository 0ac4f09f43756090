/*
 * Builds the list of seven greeting cards, each pairing a bundled drawable with the network URL of
 * the same image. create() reads MoEnvironment on each call and picks the staging or production
 * URL set; both sets use the same drawables in the same order, so the grid looks the same and only
 * the URL sent differs. Every call returns a new list of new objects.
 */
package com.garnonia.mo.client.greeting;

import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 问候卡片制造工厂
 */
public class GreetingCardFactory {

    // 上传之后的图片http资源 ， 生产环境
    public static final String PRD_CARD1 = "http://cards.example:8080/getFileServlet?path=20141121%2F1637%2Fuser1%40mail.examplea1416559037777.jpg";
    public static final String PRD_CARD2 = "http://cards.example:8080/getFileServlet?path=20141121%2F1638%2Fuser1%40mail.examplea1416559117671.jpg";
    public static final String PRD_CARD3 = "http://cards.example:8080/getFileServlet?path=20141121%2F1639%2Fuser1%40mail.examplea1416559154087.jpg";
    public static final String PRD_CARD4 = "http://cards.example:8080/getFileServlet?path=20141121%2F1641%2Fuser1%40mail.examplea1416559273378.jpg";
    public static final String PRD_CARD5 = "http://cards.example:8080/getFileServlet?path=20150304%2F1751%2Fuser2%40mail.examplea1425462664776.png";
    public static final String PRD_CARD6 = "http://cards.example:8080/getFileServlet?path=20150304%2F1751%2Fuser2%40mail.examplea1425462672976.png";
    public static final String PRD_CARD7 = "http://cards.example:8080/getFileServlet?path=20150304%2F1751%2Fuser2%40mail.examplea1425462677758.png";

    // 上传之后的图片http资源 ， 测试环境
    public static final String STG_CARD1 = "http://cards-stg.example:8080/getFileServlet?path=20141123%2F1342%2Fuser3%40mail.examplea1416721363196.jpg";
    /**
     * STG_CARDn and PRD_CARDn stand at the same list index; the builders pair each of them with
     * drawable n.
     */
    public static final String STG_CARD2 = "http://cards-stg.example:8080/getFileServlet?path=20141123%2F1343%2Fuser3%40mail.examplea1416721419311.jpg";
    public static final String STG_CARD3 = "http://cards-stg.example:8080/getFileServlet?path=20141123%2F1344%2Fuser3%40mail.examplea1416721453215.jpg";
    public static final String STG_CARD4 = "http://cards-stg.example:8080/getFileServlet?path=20141123%2F1344%2Fuser3%40mail.examplea1416721477647.jpg";
    public static final String STG_CARD5 = "http://cards-stg.example:8080/getFileServlet?path=20150307%2F1253%2Fuser4%40mail.examplea1425704011440.png";
    public static final String STG_CARD6 = "http://cards-stg.example:8080/getFileServlet?path=20150307%2F1253%2Fuser4%40mail.examplea1425704017025.png";
    public static final String STG_CARD7 = "http://cards-stg.example:8080/getFileServlet?path=20150307%2F1253%2Fuser4%40mail.examplea1425704022516.png";

    /**
     * @return 创建问候卡片列表
     */
    public static List<GreetingCard> create() {
        // The environment is checked on every call, not cached, so a change to isStg() takes
        // effect on the next list built.
        return MoEnvironment.getInstance().isStg() ? createStgData() : createPrdData();
    }

    /**
     * Cards are added in order 1 to 7; index 0 holds greeting_card_item1 with PRD_CARD1, and the
     * activity relies on this order as the viewer's start index.
     */
    private static List<GreetingCard> createPrdData() {
        List<GreetingCard> datas = new ArrayList<GreetingCard>();

        GreetingCard data = new GreetingCard();

        data.resId = R.drawable.greeting_card_item1;
        data.httpUrl = PRD_CARD1;
        datas.add(data);

        // A new object is needed before each assignment; reusing the first would put the same card
        // in the list seven times, all holding the last values, and the selection by reference
        // would then check every box.
        data = new GreetingCard();
        data.resId = R.drawable.greeting_card_item2;
        data.httpUrl = PRD_CARD2;
        datas.add(data);

        data = new GreetingCard();
        data.resId = R.drawable.greeting_card_item3;
        data.httpUrl = PRD_CARD3;
        datas.add(data);

        data = new GreetingCard();
        data.resId = R.drawable.greeting_card_item4;
        data.httpUrl = PRD_CARD4;
        datas.add(data);

        data = new GreetingCard();
        data.resId = R.drawable.greeting_card_item5;
        data.httpUrl = PRD_CARD5;
        datas.add(data);

        data = new GreetingCard();
        data.resId = R.drawable.greeting_card_item6;
        data.httpUrl = PRD_CARD6;
        datas.add(data);

        data = new GreetingCard();
        data.resId = R.drawable.greeting_card_item7;
        data.httpUrl = PRD_CARD7;
        datas.add(data);

        // A fresh mutable ArrayList, so a caller may keep or change it without affecting other
        // calls.
        return datas;
    }

    /**
     * Mirrors createPrdData with the staging URLs; a card added to one method must be added to the
     * other, or the grid sizes would differ between environments.
     */
    private static List<GreetingCard> createStgData() {
        List<GreetingCard> datas = new ArrayList<GreetingCard>();

        GreetingCard data = new GreetingCard();

        data.resId = R.drawable.greeting_card_item1;
        data.httpUrl = STG_CARD1;
        datas.add(data);

        data = new GreetingCard();
        data.resId = R.drawable.greeting_card_item2;
        data.httpUrl = STG_CARD2;
        datas.add(data);

        data = new GreetingCard();
        data.resId = R.drawable.greeting_card_item3;
        data.httpUrl = STG_CARD3;
        datas.add(data);

        data = new GreetingCard();
        data.resId = R.drawable.greeting_card_item4;
        data.httpUrl = STG_CARD4;
        datas.add(data);

        data = new GreetingCard();
        data.resId = R.drawable.greeting_card_item5;
        data.httpUrl = STG_CARD5;
        datas.add(data);

        data = new GreetingCard();
        data.resId = R.drawable.greeting_card_item6;
        data.httpUrl = STG_CARD6;
        datas.add(data);

        data = new GreetingCard();
        data.resId = R.drawable.greeting_card_item7;
        data.httpUrl = STG_CARD7;
        datas.add(data);

        return datas;
    }
}
