/*
 * Talks to the server's vote endpoints: it publishes, casts and deletes votes, and queries one
 * vote, the votes of a group chat, or the caller's own votes. Each method follows the same steps:
 * take a fresh client from getHttpClient, build a UTF-8 form from the request, post it with
 * sendHttpClientPost, parse the JSON reply into the method's result type with Gson, and shut down
 * the client's connection manager in finally. A result is returned only when its code is 200. A
 * null parse, any other code, an IOException or any other exception all surface as
 * MessagingException.
 */
package com.garnonia.mo.client.net.service;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;
import com.garnonia.mo.client.net.pojo.VoteListResult;
import com.garnonia.mo.client.net.pojo.VotePublishResult;
import com.garnonia.mo.client.net.pojo.VoteRequest;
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

public class VoteServiceImpl extends AbstractHttpService implements VoteService {

	public VoteServiceImpl(Context context, String host) {
		super(context, host);
	}

	@Override
	protected String getTag() {
		return "VoteService";
	}

	@Override
	public VotePublishResult votePublish(VoteInfoResult.VoteInfo request) {
		VotePublishResult ret = null;
		DefaultHttpClient hc = getHttpClient();
		try {
			// A single Gson instance both serializes the option list into a form field and parses
			// the reply.
			Gson gson = new Gson();
			String url = getHost() + PUBLISH_URL;
			HttpPost post = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// The form carries seven fields, each read straight from a public field of the
			// VoteInfo; UrlEncodedFormEntity encodes them as UTF-8, so a topic of "a b" is sent as
			// topic=a+b.
			params.add(new BasicNameValuePair(PARAM_TOPIC, request.topic));
			// The options collection is sent as a JSON string inside one form field; if it held
			// the strings A and B, the field value would be ["A","B"] before URL encoding.
			params.add(new BasicNameValuePair(PARAM_OPTION_LIST, gson.toJson(request.options)));
			params.add(new BasicNameValuePair(PARAM_BOTTON_TYPE, request.bottonType));
			params.add(new BasicNameValuePair(PARAM_DEADLINE, request.deadline));
			params.add(new BasicNameValuePair(PARAM_GROUP_CHAT_ID, request.groupChatId));
			params.add(new BasicNameValuePair(PARAM_GROUP_CHAT_NAME, request.groupChatName));
			params.add(new BasicNameValuePair(PARAM_JID, request.jid));

			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					"utf-8");
			// Reading the form for the log does no harm because UrlEncodedFormEntity is a
			// repeatable string entity; the whole form, topic included, is logged at info level.
			Logging.i(getTag() + "(" + "votePublish" + ") send data "
					+ EntityUtils.toString(formEntity));

			HttpResponse response = sendHttpClientPost(hc, post, formEntity);

			HttpEntity enty = response.getEntity();

			String str = EntityUtils.toString(enty);
			Logging.i(getTag() + "(" + "votePublish" + ") receive data " + str);

			ret = gson.fromJson(str, VotePublishResult.class);
			if (null == ret) {
				throw new MessagingException(3000);
			}
			// The literal 200 is the only code accepted here and in every other method of this
			// class; any other code is thrown with the server's message, so callers get either a
			// 200 result or an exception.
			if (200 != ret.getResultCode()) {
				throw new MessagingException(ret.getResultCode(),
						ret.getResultMessage());
			}
		} catch (MessagingException e) {
			// Rethrown unchanged so the server's code survives; otherwise the Exception clause
			// below would wrap it again as 4000.
			throw e;
		} catch (IOException e) {
			// Network and stream failures, including failures while reading the reply body, are
			// reported as 1000 with the cause attached.
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			// Anything else, such as a Gson parse error on a malformed reply, becomes 4000.
			throw new MessagingException(4000, e);
		}finally {
			// Runs on every path, so the client fetched for this call is shut down whether the
			// method returns or throws; each method fetches its own client.
			hc.getConnectionManager().shutdown();
		}

		return ret;
	}

	@Override
	public BaseResult vote(VoteRequest request) {
		BaseResult ret = null;
		DefaultHttpClient hc = getHttpClient();
		try {
			Gson gson = new Gson();
			String url = getHost() + VOTE_URL;
			HttpPost post = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Casting a vote sends only the chosen options, serialized to JSON under
			// voteDetailList; the request's vote id is not sent as a separate field.
			params.add(new BasicNameValuePair(PARAM_VOTE_DETAIL_LIST, gson.toJson(request.options)));

			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					"utf-8");
			Logging.i(getTag() + "(" + "vote" + ") send data "
					+ EntityUtils.toString(formEntity));

			HttpResponse response = sendHttpClientPost(hc, post, formEntity);

			HttpEntity enty = response.getEntity();

			String str = EntityUtils.toString(enty);
			Logging.i(getTag() + "(" + "vote" + ") receive data " + str);

			// The reply is parsed as a plain BaseResult, and this method reads only its code and
			// message.
			ret = gson.fromJson(str, BaseResult.class);
			if (null == ret) {
				throw new MessagingException(3000);
			}
			if (200 != ret.getResultCode()) {
				throw new MessagingException(ret.getResultCode(),
						ret.getResultMessage());
			}
		} catch (MessagingException e) {
			throw e;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		}finally {
			hc.getConnectionManager().shutdown();
		}

		return ret;
	}

	@Override
	public BaseResult deleteVote(VoteRequest request) {
		BaseResult ret = null;
		DefaultHttpClient hc = getHttpClient();
		try {
			Gson gson = new Gson();
			String url = getHost() + VOTE_DELETE_URL;
			HttpPost post = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Deletion is keyed by the vote id alone.
			params.add(new BasicNameValuePair(PARAM_VOTE_ID, request.voteId));

			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					"utf-8");
			Logging.i(getTag() + "(" + "deleteVote" + ") send data "
					+ EntityUtils.toString(formEntity));

			HttpResponse response = sendHttpClientPost(hc, post, formEntity);

			HttpEntity enty = response.getEntity();

			String str = EntityUtils.toString(enty);
			Logging.i(getTag() + "(" + "deleteVote" + ") receive data " + str);

			ret = gson.fromJson(str, BaseResult.class);
			if (null == ret) {
				throw new MessagingException(3000);
			}
			if (200 != ret.getResultCode()) {
				throw new MessagingException(ret.getResultCode(),
						ret.getResultMessage());
			}
		} catch (MessagingException e) {
			throw e;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		}finally {
			hc.getConnectionManager().shutdown();
		}

		return ret;
	}

	@Override
	public VoteInfoResult queryVoteInfoByVoteId(VoteRequest request) {
		VoteInfoResult ret = null;
		DefaultHttpClient hc = getHttpClient();
		try {
			Gson gson = new Gson();
			String url = getHost() + QUERY_VOTE_INFO_BY_VOTEID_URL;
			HttpPost post = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Sends the same single voteId field as deleteVote, but to the info query path.
			params.add(new BasicNameValuePair(PARAM_VOTE_ID, request.voteId));

			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					"utf-8");
			Logging.i(getTag() + "(" + "queryVoteInfoByVoteId" + ") send data "
					+ EntityUtils.toString(formEntity));

			HttpResponse response = sendHttpClientPost(hc, post, formEntity);

			HttpEntity enty = response.getEntity();

			String str = EntityUtils.toString(enty);
			Logging.i(getTag() + "(" + "queryVoteInfoByVoteId"
					+ ") receive data " + str);

			// A VoteInfoResult comes back here; its VoteInfo type is also the input that
			// votePublish takes.
			ret = gson.fromJson(str, VoteInfoResult.class);
			if (null == ret) {
				throw new MessagingException(3000);
			}
			if (200 != ret.getResultCode()) {
				throw new MessagingException(ret.getResultCode(),
						ret.getResultMessage());
			}
		} catch (MessagingException e) {
			throw e;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		}finally {
			hc.getConnectionManager().shutdown();
		}

		return ret;
	}

	@Override
	public VoteListResult queryVoteListByGroupChatId(VoteRequest request) {
		VoteListResult ret = null;
		DefaultHttpClient hc = getHttpClient();
		try {
			Gson gson = new Gson();
			String url = getHost() + QUERY_VOTE_LIST_BY_GROUP_CHAT_ID_URL;
			HttpPost post = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Only the group chat id is sent; that chat's votes come back as a VoteListResult.
			params.add(new BasicNameValuePair(PARAM_GROUP_CHAT_ID,
					request.groupChatId));

			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					"utf-8");
			Logging.i(getTag() + "(" + "queryVoteListByGroupChatId"
					+ ") send data " + EntityUtils.toString(formEntity));

			HttpResponse response = sendHttpClientPost(hc, post, formEntity);

			HttpEntity enty = response.getEntity();

			String str = EntityUtils.toString(enty);
			Logging.i(getTag() + "(" + "queryVoteListByGroupChatId"
					+ ") receive data " + str);

			ret = gson.fromJson(str, VoteListResult.class);
			if (null == ret) {
				throw new MessagingException(3000);
			}
			if (200 != ret.getResultCode()) {
				throw new MessagingException(ret.getResultCode(),
						ret.getResultMessage());
			}
		} catch (MessagingException e) {
			throw e;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		}finally {
			hc.getConnectionManager().shutdown();
		}

		return ret;
	}

	@Override
	public VoteListResult queryMyVoteList(VoteRequest request) {
		VoteListResult ret = null;
		DefaultHttpClient hc = getHttpClient();
		try {
			Gson gson = new Gson();
			String url = getHost() + QUERY_MY_VOTE_LIST_URL;
			HttpPost post = new HttpPost(url);

			// This query builds no form, so the log records only the call itself.
			Logging.i(getTag() + "(" + "queryMyVoteList" + ") send data");

			// Null is passed where the other methods pass a form, so the post carries no
			// parameters from the request; sendHttpClientPost decides how a null body is sent.
			HttpResponse response = sendHttpClientPost(hc, post, null);

			HttpEntity enty = response.getEntity();

			String str = EntityUtils.toString(enty);
			Logging.i(getTag() + "(" + "queryMyVoteList" + ") receive data "
					+ str);

			// Parses into the same VoteListResult type as the group chat query, so callers can
			// handle both lists the same way.
			ret = gson.fromJson(str, VoteListResult.class);
			if (null == ret) {
				throw new MessagingException(3000);
			}
			if (200 != ret.getResultCode()) {
				throw new MessagingException(ret.getResultCode(),
						ret.getResultMessage());
			}
		} catch (MessagingException e) {
			throw e;
		} catch (IOException e) {
			throw new MessagingException(1000, e);
		} catch (Exception e) {
			throw new MessagingException(4000, e);
		}finally {
			hc.getConnectionManager().shutdown();
		}

		return ret;
	}

}
