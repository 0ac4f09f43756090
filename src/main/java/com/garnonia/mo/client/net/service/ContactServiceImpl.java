/*
 * Client for the address-book, favorites and organisation endpoints. Each public method appends a
 * fixed path to getHost(), sends a UTF-8 form POST through sendHttpClientPost, parses the JSON
 * body with Gson into the matching result type, and returns it only if its result code is the one
 * that endpoint treats as success. Every method obtains a DefaultHttpClient from getHttpClient()
 * and shuts down its connection manager in finally. Failures inside the request block surface as
 * MessagingException: 3000 when Gson yields null, the server's own code and message on a
 * non-success code, 1000 for I/O errors and 4000 for anything else.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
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
import com.garnonia.mo.client.util.Logging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 通讯录类
 * 
 */
public class ContactServiceImpl extends AbstractHttpService implements ContactService {
    /**
     * Passes the Context and preStr straight to AbstractHttpService; getHost(), getHttpClient()
     * and sendHttpClientPost used below are inherited, not defined here.
     */
    public ContactServiceImpl(Context app, String preStr) {
        super(app, preStr);
    }

    /**
     * Prefix of every Logging.v line written by this class, so the send and receive pairs of all
     * endpoints can be filtered together.
     */
    @Override
    protected String getTag() {
        return "ContactsService";
    }

    @Override
    public PersonInfoResult fetchPersonInfo(PersonInfoRequest request) {
        PersonInfoResult responseEntity = null;
        // Obtained outside try, so an exception from getHttpClient() reaches the caller unwrapped
        // and the finally shutdown does not run for it.
        DefaultHttpClient httpclient = getHttpClient();
        try {
            HttpPost httppost = new HttpPost(getHost() + "/mo/addressListInterface/getLinkmanInfo.do");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // umId and borrowOrg are taken from the request unchanged, and the form is encoded as
            // UTF-8 below.
            list.add(new BasicNameValuePair("umId", request.getUmId()));
            list.add(new BasicNameValuePair("borrowOrg", request.getBorrowOrg()));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "utf-8");
            // Converting the form entity to a string for the log leaves it usable, since
            // UrlEncodedFormEntity is repeatable and is sent afterwards.
            String data = EntityUtils.toString(entity);
            Logging.v(getTag() + "(fetchPersonInfo) send data " + data);

            HttpResponse resp = sendHttpClientPost(httpclient, httppost, entity);
            HttpEntity httpEntity = resp.getEntity();

            // The whole reply body is read into memory before parsing, and the received text is
            // logged in full.
            String result = EntityUtils.toString(httpEntity);
            Logging.v(getTag() + "(fetchPersonInfo) receive data " + result);
            Gson gson = new Gson();
            // Gson returns null for an empty body, which becomes code 3000 below; malformed JSON
            // throws a runtime exception that the generic catch turns into 4000.
            responseEntity = gson.fromJson(result, PersonInfoResult.class);
            if (responseEntity == null) {
                throw new MessagingException(3000);
            }

            // The three address-list methods succeed only on 400600, while the favorites and
            // organise methods check 200 instead. A reply carrying 200 here, for example, is
            // thrown with the server's code and message.
            if (400600 != responseEntity.getResultCode()) {
                throw new MessagingException(responseEntity.getResultCode(), responseEntity.getResultMessage());
            }
        } catch (MessagingException me) {
            throw me;
        } catch (IOException e) {
            // Network and stream failures become code 1000 with the cause attached.
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            // Runs on success and on every exception caught above, so the client's connection
            // manager is shut down once the call ends.
            httpclient.getConnectionManager().shutdown();
        }
        // Non-null only when the success check passed; every failure path inside the try throws
        // instead.
        return responseEntity;
    }

    @Override
    public OrgAndPersonListResult fetchOrgAndPersonList(OrgAndPersonListRequest request) {
        OrgAndPersonListResult responseEntity = null;
        DefaultHttpClient httpclient = getHttpClient();
        try {
            HttpPost httppost = new HttpPost(getHost() + "/mo/addressListInterface/getOrgAndPersonList.do");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // deptId, currentPage and pageSize go over the wire as text, exactly as the request
            // getters return them.
            list.add(new BasicNameValuePair("deptId", request.getDeptId()));
            list.add(new BasicNameValuePair("currentPage", request.getCurrentPage()));
            list.add(new BasicNameValuePair("pageSize", request.getPageSize()));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "utf-8");
            String data = EntityUtils.toString(entity);
            Logging.v(getTag() + "(fetchOrgAndPersonList) send data " + data);

            HttpResponse resp = sendHttpClientPost(httpclient, httppost, entity);
            HttpEntity httpEntity = resp.getEntity();

            String result = EntityUtils.toString(httpEntity);
            Logging.v(getTag() + "(fetchOrgAndPersonList) receive data " + result);
            Gson gson = new Gson();
            responseEntity = gson.fromJson(result, OrgAndPersonListResult.class);
            if (responseEntity == null) {
                throw new MessagingException(3000);
            }

            if (400600 != responseEntity.getResultCode()) {
                throw new MessagingException(responseEntity.getResultCode(), responseEntity.getResultMessage());
            }
        } catch (MessagingException e) {
            throw e;
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return responseEntity;
    }

    /**
     * Free-text search over organisations and people. Its log lines are labelled with the result
     * class name rather than the method name, so search the log for SearchOrgOrPersonResult.
     */
    @Override
    public SearchOrgOrPersonResult searchOrgOrPerson(SearchOrgOrPersonRequest request) {
        SearchOrgOrPersonResult responseEntity = null;
        DefaultHttpClient httpclient = getHttpClient();
        try {
            HttpPost httppost = new HttpPost(getHost() + "/mo/addressListInterface/searchPersonOrOrg.do");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("query", request.getQuery()));
            list.add(new BasicNameValuePair("pageSize", request.getPageSize()));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "utf-8");
            String data = EntityUtils.toString(entity);
            Logging.v(getTag() + "(SearchOrgOrPersonResult) send data " + data);

            HttpResponse resp = sendHttpClientPost(httpclient, httppost, entity);
            HttpEntity httpEntity = resp.getEntity();

            String result = EntityUtils.toString(httpEntity);
            Logging.v(getTag() + "(SearchOrgOrPersonResult) receive data " + result);
            Gson gson = new Gson();
            responseEntity = gson.fromJson(result, SearchOrgOrPersonResult.class);
            if (responseEntity == null) {
                throw new MessagingException(3000);
            }

            if (400600 != responseEntity.getResultCode()) {
                throw new MessagingException(responseEntity.getResultCode(), responseEntity.getResultMessage());
            }
        } catch (MessagingException e) {
            throw e;
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return responseEntity;
    }

    /**
     * Takes no parameters: no form list is built, null is passed as the entity, and success here
     * is result code 200, not 400600.
     */
    @Override
    public FavoriteResult fetchFavorites() {
        FavoriteResult responseEntity = null;
        DefaultHttpClient httpclient = getHttpClient();
        try {
            HttpPost httppost = new HttpPost(getHost() + "/mo/orgCollect/findByUmId.do");
            // The log label reads fetchMyFavorites, not the method name.
            Logging.v(getTag() + "(fetchMyFavorites) send data");

            HttpResponse resp = sendHttpClientPost(httpclient, httppost, null);
            HttpEntity httpEntity = resp.getEntity();

            String result = EntityUtils.toString(httpEntity);
            Logging.v(getTag() + "(fetchMyFavorites) receive data " + result);
            Gson gson = new Gson();
            responseEntity = gson.fromJson(result, FavoriteResult.class);
            if (responseEntity == null) {
                throw new MessagingException(3000);
            }

            if (200 != responseEntity.getResultCode()) {
                throw new MessagingException(responseEntity.getResultCode(), responseEntity.getResultMessage());
            }
        } catch (MessagingException e) {
            throw e;
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return responseEntity;
    }

    @Override
    public BaseResult addMyFavorites(FavoriteAddRequest request) {
        BaseResult responseEntity = null;
        DefaultHttpClient httpclient = getHttpClient();
        try {
            HttpPost httppost = new HttpPost(getHost() + "/mo/orgCollect/add.do");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("orgName", request.getOrgName()));
            list.add(new BasicNameValuePair("orgCode", request.getOrgCode()));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "utf-8");
            String data = EntityUtils.toString(entity);
            Logging.v(getTag() + "(addMyFavorites) send data " + data);

            HttpResponse resp = sendHttpClientPost(httpclient, httppost, entity);
            HttpEntity httpEntity = resp.getEntity();

            String result = EntityUtils.toString(httpEntity);
            Logging.v(getTag() + "(addMyFavorites) receive data " + result);
            Gson gson = new Gson();
            responseEntity = gson.fromJson(result, BaseResult.class);
            if (responseEntity == null) {
                throw new MessagingException(3000);
            }

            // Both 200 and 1 count as success here. A code of 1 fails the first test but matches
            // the second, so nothing is thrown; a code such as 500 fails both and is thrown.
            if (200 != responseEntity.getResultCode() && 1 != responseEntity.getResultCode()) {
                throw new MessagingException(responseEntity.getResultCode(), responseEntity.getResultMessage());
            }
        } catch (MessagingException e) {
            throw e;
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return responseEntity;
    }

    @Override
    public BaseResult deleteMyFavorites(FavoriteDeleteRequest request) {
        BaseResult responseEntity = null;
        DefaultHttpClient httpclient = getHttpClient();
        try {
            HttpPost httppost = new HttpPost(getHost() + "/mo/orgCollect/delete.do");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("orgCode", request.getOrgCode()));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "utf-8");
            String data = EntityUtils.toString(entity);
            Logging.v(getTag() + "(deleteMyFavorites) send data " + data);

            HttpResponse resp = sendHttpClientPost(httpclient, httppost, entity);
            HttpEntity httpEntity = resp.getEntity();

            String result = EntityUtils.toString(httpEntity);
            Logging.v(getTag() + "(deleteMyFavorites) receive data " + result);
            Gson gson = new Gson();
            responseEntity = gson.fromJson(result, BaseResult.class);
            if (responseEntity == null) {
                throw new MessagingException(3000);
            }

            if (200 != responseEntity.getResultCode()) {
                throw new MessagingException(responseEntity.getResultCode(), responseEntity.getResultMessage());
            }
        } catch (MessagingException e) {
            throw e;
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return responseEntity;
    }

    @Override
    public OrganiseResult fetchOrganise(OrganiseRequest request) {
        OrganiseResult responseEntity = null;
        DefaultHttpClient httpclient = getHttpClient();
        try {
            HttpPost httppost = new HttpPost(getHost() + "/mo/emp/getEmpHierarchyRelationship.do");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // The request's public fields are read directly: uid is sent under the key umId and
            // orgId under orgId.
            list.add(new BasicNameValuePair("umId", request.uid));
            list.add(new BasicNameValuePair("orgId", request.orgId));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "utf-8");
            String data = EntityUtils.toString(entity);
            // Logged under the label queryOrganise, not the method name.
            Logging.v(getTag() + "(queryOrganise) send data " + data);

            HttpResponse resp = sendHttpClientPost(httpclient, httppost, entity);
            HttpEntity httpEntity = resp.getEntity();

            String result = EntityUtils.toString(httpEntity);
            Logging.v(getTag() + "(queryOrganise) receive data " + result);
            Gson gson = new Gson();
            responseEntity = gson.fromJson(result, OrganiseResult.class);
            if (responseEntity == null) {
                throw new MessagingException(3000);
            }

            if (200 != responseEntity.getResultCode()) {
                throw new MessagingException(responseEntity.getResultCode(), responseEntity.getResultMessage());
            }
        } catch (MessagingException e) {
            throw e;
        } catch (IOException e) {
            throw new MessagingException(1000, e);
        } catch (Exception e) {
            throw new MessagingException(4000, e);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return responseEntity;
    }
}
