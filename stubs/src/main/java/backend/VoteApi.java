/* Replacement HTTP backend: the group votes of the chat (VoteServiceImpl). A signed-in member starts a vote in a
 * group (initiateVote.do: topic, optionList JSON, bottonType radio or checkbox, deadline "yy-MM-dd HH:mm",
 * groupChatId, groupChatName, jid); the vote is then posted to the group as a chat message of content type 100
 * (Base64 of the vote's JSON) through the replacement XMPP server when it runs here. voteByMember.do takes a
 * member's choices (voteDetailList JSON, isVoted "1" for a chosen option; a new ballot replaces the member's
 * earlier one) and the ballots are counted per option. A vote is closed ("1") once its deadline has passed and
 * deleted ("2") by its sponsor (deleteVote.do). queryVoteInfoByVoteId.do answers the vote with its options,
 * counts, the asker's choices and who chose what; queryVoteListByGroupChatId.do the votes of a group;
 * queryMyVoteList.do the votes the asker started. Answers carry resultCode 200. */
package backend;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class VoteApi {

	static final int OK = 200;

	/** A vote as the app's VoteInfoResult.VoteInfo carries it. */
	static class VoteInfo {
		String voteId;
		String topic;
		String groupChatId;
		String groupChatName;
		String bottonType;
		String deadline;
		String sponsorUm;
		String sponsorName;
		String sponsorDeptName;
		String dateCreated;
		String status;
		String jid;
	}

	static class Option {
		String title;
		String ballot;
		String serialNumber;
		String voteId;
	}

	/** One option of a member's ballot (VoteRequest.Option). */
	static class Choice {
		String voteId;
		String serialNumber;
		String isVoted;
	}

	static class Vote {
		VoteInfo info;
		List<Option> options;
		boolean deleted;
		/** The chosen options of each member who voted, by UM id, in voting order. */
		final Map<String, List<String>> ballots = new LinkedHashMap<String, List<String>>();
	}

	private static final Map<String, Vote> votes = new LinkedHashMap<String, Vote>();
	private static int nextId = 1;

	static void register(final Backend b) {
		votes.clear();
		b.route("/mo/vote/initiateVote.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				initiate(b, c);
			}
		});
		b.route("/mo/vote/voteByMember.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				vote(b, c);
			}
		});
		b.route("/mo/vote/deleteVote.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				delete(b, c);
			}
		});
		b.route("/mo/vote/queryVoteInfoByVoteId.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				info(b, c);
			}
		});
		b.route("/mo/vote/queryVoteListByGroupChatId.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				list(b, c, c.param("groupChatId"), null);
			}
		});
		b.route("/mo/vote/queryMyVoteList.do", new Backend.Handler() {
			public void handle(Backend.Call c) throws Exception {
				Backend.Session s = c.signedIn();
				list(b, c, null, s == null ? null : s.umId);
			}
		});
	}

	private static SimpleDateFormat format() {
		return new SimpleDateFormat("yy-MM-dd HH:mm");
	}

	/** The vote as listed now: its status follows the deadline and a deletion. */
	private static VoteInfo current(Vote v) {
		try {
			boolean closed = format().parse(v.info.deadline).getTime() <= System.currentTimeMillis();
			v.info.status = v.deleted ? "2" : closed ? "1" : "0";
		} catch (ParseException e) {
			v.info.status = v.deleted ? "2" : "0";
		}
		return v.info;
	}

	private static void initiate(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		List<Option> options = c.param("optionList") == null ? null
				: b.gson.<List<Option>>fromJson(c.param("optionList"), new TypeToken<List<Option>>() {
				}.getType());
		String topic = c.param("topic") == null ? "" : c.param("topic").trim();
		if (topic.isEmpty() || options == null || options.size() < 2 || c.param("groupChatId") == null) {
			c.json(c.result(400, "A vote needs a topic, a group and two options."));
			return;
		}
		try {
			format().parse(c.param("deadline"));
		} catch (Exception e) {
			c.json(c.result(400, "The deadline is not a time."));
			return;
		}
		Seed.Employee e = b.account(s.umId).employee;
		Vote v = new Vote();
		v.info = new VoteInfo();
		v.info.voteId = String.valueOf(nextId++);
		v.info.topic = topic;
		v.info.groupChatId = c.param("groupChatId");
		v.info.groupChatName = c.param("groupChatName");
		v.info.bottonType = "checkbox".equals(c.param("bottonType")) ? "checkbox" : "radio";
		v.info.deadline = c.param("deadline");
		v.info.sponsorUm = e.umId;
		v.info.sponsorName = e.umName;
		v.info.sponsorDeptName = b.orgName(e.orgCode);
		v.info.dateCreated = format().format(new Date());
		v.info.jid = c.param("jid");
		v.options = options;
		for (Option o : options) {
			o.voteId = v.info.voteId;
		}
		votes.put(v.info.voteId, v);
		// the group learns of it by a chat message of content type 100 from the sponsor
		String json = b.gson.toJson(current(v));
		xmppserver.XmppServer im = xmppserver.XmppServer.get();
		if (im != null && v.info.jid != null) {
			im.postToRoom(v.info.groupChatId, v.info.jid,
					Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), 100);
		}
		Map<String, Object> r = c.result(OK, "OK");
		r.put("voteId", v.info.voteId);
		c.json(r);
	}

	private static void vote(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		if (s == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		List<Choice> choices = c.param("voteDetailList") == null ? null
				: b.gson.<List<Choice>>fromJson(c.param("voteDetailList"), new TypeToken<List<Choice>>() {
				}.getType());
		Vote v = choices == null || choices.isEmpty() ? null : votes.get(choices.get(0).voteId);
		if (v == null || v.deleted) {
			c.json(c.result(404, "No such vote."));
			return;
		}
		if (!"0".equals(current(v).status)) {
			c.json(c.result(410, "The vote is closed."));
			return;
		}
		List<String> chosen = new ArrayList<String>();
		for (Choice ch : choices) {
			if ("1".equals(ch.isVoted)) {
				chosen.add(ch.serialNumber);
			}
		}
		if (chosen.isEmpty() || ("radio".equals(v.info.bottonType) && chosen.size() > 1)) {
			c.json(c.result(400, "Choose one option."));
			return;
		}
		v.ballots.remove(s.umId);
		v.ballots.put(s.umId, chosen);
		c.json(c.result(OK, "OK"));
	}

	private static void delete(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		Vote v = votes.get(c.param("voteId"));
		if (s == null || v == null || !v.info.sponsorUm.equalsIgnoreCase(s.umId)) {
			c.json(c.result(s == null ? 403 : 404, "No vote of yours."));
			return;
		}
		v.deleted = true;
		c.json(c.result(OK, "OK"));
	}

	private static void info(Backend b, Backend.Call c) throws Exception {
		Backend.Session s = c.signedIn();
		Vote v = votes.get(c.param("voteId"));
		if (s == null || v == null) {
			c.json(c.result(s == null ? 403 : 404, "No such vote."));
			return;
		}
		List<String> mine = v.ballots.get(s.umId);
		List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> myChoice = new ArrayList<Map<String, Object>>();
		Map<String, List<Map<String, Object>>> detail = new HashMap<String, List<Map<String, Object>>>();
		for (Option o : v.options) {
			List<Map<String, Object>> voters = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, List<String>> ballot : v.ballots.entrySet()) {
				if (ballot.getValue().contains(o.serialNumber)) {
					Map<String, Object> d = new LinkedHashMap<String, Object>();
					d.put("serialNumber", o.serialNumber);
					d.put("voterName", b.account(ballot.getKey()).employee.umName);
					d.put("voterUm", ballot.getKey());
					d.put("isVoted", "1");
					voters.add(d);
				}
			}
			Map<String, Object> option = new LinkedHashMap<String, Object>();
			option.put("title", o.title);
			option.put("ballot", String.valueOf(voters.size()));
			option.put("serialNumber", o.serialNumber);
			option.put("voteId", o.voteId);
			options.add(option);
			Map<String, Object> choice = new LinkedHashMap<String, Object>();
			choice.put("serialNumber", o.serialNumber);
			choice.put("isVoted", mine != null && mine.contains(o.serialNumber) ? "1" : "0");
			myChoice.add(choice);
			detail.put(o.serialNumber, voters);
		}
		Map<String, Object> value = new LinkedHashMap<String, Object>();
		value.put("voteInfoDTO", current(v));
		value.put("voteOptions", options);
		value.put("myVoteChoice", myChoice);
		value.put("totalVotes", v.ballots.size());
		value.put("voteOptionDetail", detail);
		Map<String, Object> r = c.result(OK, "OK");
		r.put("value", value);
		c.json(r);
	}

	/** The votes of a group, or those a user started. */
	private static void list(Backend b, Backend.Call c, String group, String sponsor) throws Exception {
		if (c.signedIn() == null) {
			c.json(c.result(403, "Not signed in."));
			return;
		}
		List<VoteInfo> value = new ArrayList<VoteInfo>();
		for (Vote v : votes.values()) {
			if (group != null ? group.equals(v.info.groupChatId) : v.info.sponsorUm.equalsIgnoreCase(sponsor)) {
				value.add(current(v));
			}
		}
		Map<String, Object> r = c.result(OK, "OK");
		r.put("value", value);
		c.json(r);
	}
}
