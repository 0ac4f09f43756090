/*
 * Singleton that reloads vote lists from the server in the background and stores them locally,
 * throttled per key to at most one fetch every five minutes. refresh and refreshMyList post to
 * BackgroundHandler. There refreshInner checks the last fetch time and, if a fetch is due,
 * executes a fetch runnable. On success the fetch posts a ResultRunable, which records the fetch
 * time, writes each vote through Vote.parser, calls Vote.delete for the key and notifies change.
 * The jids map is shared state: refreshInner reads it and ResultRunable writes it, and both run
 * through BackgroundHandler.post.
 */
package com.garnonia.mo.client.im.vote;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.garnonia.mo.client.im.BackgroundHandler;
import com.garnonia.mo.client.im.provider.entity.Vote;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;
import com.garnonia.mo.client.net.pojo.VoteListResult;
import com.garnonia.mo.client.util.Logging;

import java.util.WeakHashMap;

public class VoteManager {

	private static final VoteManager me = new VoteManager();

	public static VoteManager getInstance() {
		return me;
	}

	/** Last Fetch Time. */
	private WeakHashMap<String, Long> jids = new WeakHashMap<String, Long>();

	/**
	 * Refresh vote list.
	 * 
	 * @param _context
	 * @param groupJid
	 */
	public void refresh(Context _context, String groupJid) {
		// The application context is held instead of the caller's, so the queued runnables do not
		// keep an activity referenced.
		final Context context = _context.getApplicationContext();
		BackgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				refreshInner(context, groupJid, new FetchGroupRunable(context, groupJid));
			}
		});
	}

	/**
	 * Refresh my vote list.
	 * 
	 * @param _context
	 * @param uid
	 */
	public void refreshMyList(Context _context, String uid) {
		final Context context = _context.getApplicationContext();
		BackgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				refreshInner(context, uid, new FetchMyListRunable(context, uid));
			}
		});
	}

	private void refreshInner(Context context, String key, Runnable runnable) {
		// Throttle window in milliseconds: 1000 * 60 * 5 = 300000, five minutes.
		final long diff = 1000 * 60 * 5;
		// jids is a WeakHashMap, so an entry can disappear once its key string is no longer
		// strongly referenced elsewhere, and that key then counts as never fetched.
		Long time = jids.get(key);
		if (time == null)
			time = 0l;
		long current = SystemClock.uptimeMillis() - time;
		// A stored time of 0 means never fetched, so the fetch always runs. Example: if the last
		// fetch was at uptime 100000 and now is 250000, current is 150000, which is below 300000,
		// so the fetch is skipped; at 400001 it runs. A failed fetch records no time, so the next
		// call retries.
		if (current < diff && time != 0l) {
			Logging.i("vote ain't refresh " + key + "," + current);
		} else {
			Logging.i("vote is be refresh " + key + "," + current);
			BackgroundHandler.execute(runnable);
		}
	}

	/**
	 * Fetch vote list for a group chat.
	 * 
	 * @param context
	 * @param groupJid
	 */
	class FetchGroupRunable implements Runnable {
		/** Context. */
		private Context context;
		/** Group jid. */
		private String groupJid;

		FetchGroupRunable(Context context, String groupJid) {
			this.context = context;
			this.groupJid = groupJid;
		}

		@Override
		public void run() {
			try {
				MessagingController mc = MessagingControllerImpl.getInstance(context);
				// The network call runs inside BackgroundHandler.execute, not on the posting
				// thread.
				VoteListResult r = mc.queryVoteListByGroupChatId(groupJid);
				// notify caller
				BackgroundHandler.post(new ResultRunable(context, "_group_jid", groupJid, r));
			} catch (Exception e) {
				Logging.w("Failed to fetch group vote list.", e);
			}
		}
	}

	/**
	 * Fetch vote list created by myself.
	 * 
	 * @param context
	 * @param uid
	 */
	class FetchMyListRunable implements Runnable {
		/** Context. */
		private Context context;
		/** Creator uid. */
		private String uid;

		FetchMyListRunable(Context context, String uid) {
			this.context = context;
			this.uid = uid;
		}

		@Override
		public void run() {
			try {
				MessagingController mc = MessagingControllerImpl.getInstance(context);
				// The request passes null, and uid is used only as the key for the time record,
				// the delete and the notification.
				VoteListResult r = mc.queryMyVoteList(null);
				// notify caller
				BackgroundHandler.post(new ResultRunable(context, "_creater_uid", uid, r));
			} catch (Exception e) {
				Logging.w("Failed to fetch my vote list.", e);
			}
		}
	}

	/**
	 * Save. Notify system the data is be changed.
	 */
	class ResultRunable implements Runnable {
		private Context context;
		private String column;
		private String key;
		private VoteListResult r;

		public ResultRunable(Context context, String column, String key,
				VoteListResult r) {
			this.context = context;
			this.column = column;
			this.key = key;
			this.r = r;
		}

		@Override
		public void run() {
			// The fetch time is recorded only here, after a successful fetch, so throttling starts
			// from the moment results arrive.
			jids.put(key, SystemClock.uptimeMillis());
			Gson g = new Gson();
			// One lastModification value is given to every Vote.parser call and to Vote.delete,
			// tying this batch's writes and the deletion together.
			long lastModification = System.currentTimeMillis();
			for (VoteInfoResult.VoteInfo vi : r.value) {
				Vote.parser(context, vi, g.toJson(vi), lastModification);
			}
			Vote.delete(context, column, key, lastModification);
			// Observers are told the data for this key changed only after all writes and the
			// deletion are done.
			Vote.notifyChange(context, key);
		}
	}

}
