/*
 * Builds GET IQ requests from the logged-in user to the server and sends them through the shared
 * ImManager. Message-history queries use the paic:iq:messagequery namespace, and each user lookup
 * uses paic:iq:queryuser with a qtype/qvalue pair. The blocking methods pass true to sendPacket
 * and return its result. The Async methods pass false, discard the result and set a fixed packet
 * ID, so FixedPacketIdListener can recognise the reply and route it to the matching listener
 * callback.
 */
package com.garnonia.mo.im.common.impl;

import com.garnonia.mo.im.common.ImManager;
import com.garnonia.mo.im.common.QueryManager;
import com.garnonia.mo.im.common.adapter.QueryAdapter;
import com.garnonia.mo.im.common.adapter.impl.QueryAdapterImpl;
import com.garnonia.smack.packet.PAIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class QueryManagerImpl implements QueryManager {

	private ImManager im;
	private QueryAdapter adapter;

	public QueryManagerImpl(ImManager mgr) {
		this.im = mgr;
		// The adapter is created once here and returned unchanged by getAdapter; it does not
		// depend on the ImManager.
		adapter = new QueryAdapterImpl();
	}

	/**
	 * 消息漫游
	 */
	@Override
	public Packet queryRoamMessage(int messageType, long startTime,
			long endTime, int startNum, int endNum, String fromJid,
			String toJid, String roomId) {
		// The time range and the number range are sent exactly as given, with no check that start
		// comes before end, and the JIDs and room ID go to putParam without any checks.
		PAIQ iq = new PAIQ();
		iq.setType(IQ.Type.GET);
		iq.setFrom(im.getJid());
		iq.setTo(im.getServerName());
		iq.setQueryType("query");
		iq.setNameSpace("paic:iq:messagequery");
		iq.putParam("messagetype", messageType);
		iq.putParam("stimestamp", startTime);
		iq.putParam("etimestamp", endTime);
		iq.putParam("snum", startNum);
		iq.putParam("enum", endNum);
		iq.putParam("fromjid", fromJid);
		iq.putParam("tojid", toJid);
		iq.putParam("roomid", roomId);
		return im.sendPacket(iq, true);
	}
	
	@Override
	public PAIQ queryMyDetail(String queryType) {
		// 构造自己的<iq>
		PAIQ paiq = new PAIQ();
		paiq.setType(IQ.Type.GET);
		paiq.setQueryType("query");
		paiq.setNameSpace("paic:iq:queryuser");
		paiq.setFrom(im.getJid());
		paiq.setTo(im.getServerName());
		paiq.putParam("qtype", queryType);
		// qvalue is always the current username, so whatever qtype is chosen, the lookup targets
		// the logged-in account.
		paiq.putParam("qvalue", im.getUsername());
		return (PAIQ) im.sendPacket(paiq, true);
	}

	@Override
	public void queryMyDetailAsync() {
		PAIQ paiq = new PAIQ();
		// FixedPacketIdListener matches this fixed ID to call onFetchMyDetailResult; unlike
		// queryMyDetail, qtype is hard-coded to username.
		paiq.setPacketID("FETCH_MY_DETAIL");
		paiq.setType(IQ.Type.GET);
		paiq.setQueryType("query");
		paiq.setNameSpace("paic:iq:queryuser");
		paiq.setFrom(im.getJid());
		paiq.setTo(im.getServerName());
		paiq.putParam("qtype", "username");
		paiq.putParam("qvalue", im.getUsername());
		im.sendPacket(paiq, false);
	}
	
	@Override
	public PAIQ queryUserDetail(String queryType, String queryValue) {
		// 构造自己的<iq>
		PAIQ paiq = new PAIQ();
		paiq.setType(IQ.Type.GET);
		paiq.setQueryType("query");
		paiq.setNameSpace("paic:iq:queryuser");
		paiq.setFrom(im.getJid());
		paiq.setTo(im.getServerName());
		paiq.putParam("qtype", queryType);
		paiq.putParam("qvalue", queryValue);
		return (PAIQ) im.sendPacket(paiq, true);
	}

	@Override
	public QueryAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void queryUserDetailAsync(String queryValue, String queryType) {
		PAIQ paiq = new PAIQ();
		paiq.setPacketID("FETCH_USER_DETAIL");// 标记自己
		paiq.setType(IQ.Type.GET);
		paiq.setQueryType("query");
		paiq.setNameSpace("paic:iq:queryuser");
		paiq.setFrom(im.getJid());
		paiq.setTo(im.getServerName());
		paiq.putParam("qtype", queryType);
		paiq.putParam("qvalue", queryValue);
		im.sendPacket(paiq, false);
	}

	@Override
	public void queryAddFromUserDetailAsync(String username) {
		// This request is the same as queryAddBothUserDetailAsync except for the packet ID, and
		// that ID alone decides whether the reply reaches onFetchAddFromUserDetailResult or
		// onFetchAddBothUserDetailResult.
		PAIQ paiq = new PAIQ();
		paiq.setPacketID("FETCH_ADD_FROM_USER_DETAIL");
		paiq.setType(IQ.Type.GET);
		paiq.setQueryType("query");
		paiq.setNameSpace("paic:iq:queryuser");
		paiq.setFrom(im.getJid());
		paiq.setTo(im.getServerName());
		paiq.putParam("qtype", "username");
		paiq.putParam("qvalue", username);
		im.sendPacket(paiq, false);
	}

	@Override
	public void queryAddBothUserDetailAsync(String username) {
		PAIQ paiq = new PAIQ();
		paiq.setPacketID("FETCH_ADD_BOTH_USER_DETAIL");
		paiq.setType(IQ.Type.GET);
		paiq.setQueryType("query");
		paiq.setNameSpace("paic:iq:queryuser");
		paiq.setFrom(im.getJid());
		paiq.setTo(im.getServerName());
		paiq.putParam("qtype", "username");
		paiq.putParam("qvalue", username);
		im.sendPacket(paiq, false);
	}
}
