/*
 * Declares the contact-directory calls: the organisation hierarchy, search across organisations
 * and people, listing an organisation's units and people, a person's details, and the current
 * user's favourites. Its constants hold the relative request paths, the form parameter names and
 * the result codes that implementations share, so requests and replies are checked against one set
 * of values.
 */
package com.garnonia.mo.client.net.service;

import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.FavoriteAddRequest;
import com.garnonia.mo.client.net.pojo.FavoriteDeleteRequest;
import com.garnonia.mo.client.net.pojo.FavoriteResult;
import com.garnonia.mo.client.net.pojo.OrgAndPersonListRequest;
import com.garnonia.mo.client.net.pojo.OrgAndPersonListResult;
import com.garnonia.mo.client.net.pojo.OrganiseRequest;
import com.garnonia.mo.client.net.pojo.OrganiseResult;
import com.garnonia.mo.client.net.pojo.PersonInfoRequest;
import com.garnonia.mo.client.net.pojo.PersonInfoResult;
import com.garnonia.mo.client.net.pojo.SearchOrgOrPersonRequest;
import com.garnonia.mo.client.net.pojo.SearchOrgOrPersonResult;

public interface ContactService extends NetService {
    /**
     * Paths are relative to the server host, the way BindServiceImpl appends its paths to
     * getHost().
     */
    public static final String QUERY_ORGANISE = "/mo/emp/getEmpHierarchyRelationship.do";

    public static final String SEARCH_ORG_OR_PERSON_URL = "/mo/addressListInterface/searchPersonOrOrg.do";
    public static final String FETCH_ORG_AND_PERSON_LIST_URL = "/mo/addressListInterface/getOrgAndPersonList.do";
    public static final String FETCH_PERSON_INFO_URL = "/mo/addressListInterface/getLinkmanInfo.do";

    public static final String ADD_MY_FAVORITE_URL = "/mo/orgCollect/add.do";
    public static final String DELETE_MY_FAVORITE_URL = "/mo/orgCollect/delete.do";
    public static final String FETCH_MY_FAVORITE_URL = "/mo/orgCollect/findByUmId.do";

    /**
     * Form field names; PARAM_UM_ID is the same umId field name BindServiceImpl sends.
     */
    public static final String PARAM_CURRENT_PAGE = "currentPage";
    public static final String PARAM_PAGE_SIZE = "pageSize";
    public static final String PARAM_ORG_NAME = "orgName";
    public static final String PARAM_QUERY = "query";
    public static final String PARAM_DEPT_ID = "deptId";
    public static final String PARAM_ORG_CODE = "orgCode";
    public static final String PARAM_ORG_ID = "orgId";
    public static final String PARAM_UM_ID = "umId";
    public static final String PARAM_BORROW_ORG = "borrowOrg";

    /**
     * Directory calls report in the 4006xx range, with 400600 as success and the other six values
     * as failures or empty results.
     */
    public static final int RESULT_CODE_MO_EXCEPTION = 400605; // MO服务器异常
    public static final int RESULT_CODE_QUERY_NOT_CORRECT = 400606; // 查询条件不正确

    public static final int RESULT_CODE_QUERY_NULL = 400604; // 查询结果为空
    public static final int RESULT_CODE_CALL_EXCEPTION = 400602;
    public static final int RESULT_CODE_NO_INFORMATION = 400601;

    public static final int RESULT_CODE_CALL_SUCCESSFUL = 400600; // 调用成功
    public static final int RESULT_CODE_CALL_FAILURE = 400603;

    /**
     * Favourite calls use a separate scale: 200 for success and 1 when the item is already a
     * favourite, so they must not be checked against the 4006xx codes.
     */
    public static final int RESULT_CODE_FAVORITE_ADD_REPEAT = 1; // 收藏重复，已经收藏过了
    public static final int RESULT_CODE_FAVORITE_SUCCESSFUL = 200; // 操作成功

    OrganiseResult fetchOrganise(OrganiseRequest req);

    SearchOrgOrPersonResult searchOrgOrPerson(SearchOrgOrPersonRequest req);

    OrgAndPersonListResult fetchOrgAndPersonList(OrgAndPersonListRequest req);

    PersonInfoResult fetchPersonInfo(PersonInfoRequest req);

    /**
     * Takes no request object, unlike every other call declared here.
     */
    FavoriteResult fetchFavorites();

    BaseResult addMyFavorites(FavoriteAddRequest req);

    BaseResult deleteMyFavorites(FavoriteDeleteRequest req);

}
