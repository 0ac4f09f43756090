package com.garnonia.mo.client.contact;

import java.io.Serializable;
import java.util.List;

public class UiContact implements Serializable{

    private static final long serialVersionUID = -5469333577445576691L;
    /**
     * SideListItemView.getRightWidth compares type against these values to find the swipe action.
     */
    public static final int TYPE_ORG = 0;//组织机构
    public static final int TYPE_PERSON = 1;//人员
    public static final int TYPE_GROUPING = 2; //分组标题

    /**
     * 联系人姓名, may be null.
     */
    public String name;
    /**
     * 联系人次级数据, 不同的位置这里显示内容不一样, 可能是工号, 也可能是机构名称.
     */
    public String subName;
    /**
     * 联系人email
     */
    public String email;
    /**
     * 固话列表
     */
    public List<PhoneNumber> telphones;
    /**
     * 手机列表
     */
    public List<PhoneNumber> cellphones;

    public String deptId;//所属部门id
    public String umId;// 用户名或机构编码
    public String borrowOrg;// 是否借调用户(不为null,是借调)
    public int type;// one of {@value #TYPE_ORG}、{@value #TYPE_PERSON} and
                    // {@value #TYPE_GROUPING}
}
