/*
 * Splits JID strings with String.split and returns null or empty input unchanged; resource parsing
 * is left to Smack's StringUtils.
 */
package com.garnonia.mo.im.common.util;

import android.text.TextUtils;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 用户名，服务器端域名，客户端资源标识<br>
 * user@domain/resource
 *
 */
class JidManipulatorImpl implements JidManipulator {


  /** {@inheritDoc} */
  @Override
	public String getUsername(final String jid)
	{
		String user = jid;
		// Keeps the text before the first '@': "alice@host/r" gives "alice", and input without '@'
		// comes back whole.
		if(!TextUtils.isEmpty(jid))
		  user = jid.split("@")[0];
		return user;
	}

	@Override
	public String getServerName(final String jid)
	{
		String serverName = jid;
		if (TextUtils.isEmpty(jid))
		{
			return serverName;
		}

		final String jidStr = getJid(jid);
		final String[] splits = jidStr.split("@");
		if (splits != null && splits.length > 1)
		{
			serverName = splits[1];
		}
		else
		{
			serverName = jidStr;
		}

		return serverName;
	}


  /** {@inheritDoc} */
  @Override
  public String getResource(final String jid)
  {
    return StringUtils.parseResource(jid);
  }

  /** {@inheritDoc} */
  @Override
	public String getJid(final String jid)
	{
		String cleanJid = jid;
		// Keeps the text before the first '/': "a@b/r/x" gives "a@b".
		if(!TextUtils.isEmpty(jid))
		  cleanJid = jid.split("/")[0];
		return cleanJid;
	}

}
