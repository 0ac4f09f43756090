/*
 * Overrides updateStatus to show "SIP:" plus the RpadInfo cornet only when the proxy status is 3,
 * a cornet is present and meetings are enabled; otherwise the text is null.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garnonia.mo.client.net.pojo.RpadInfo;

public class SipNoView extends LoginNameView {

	public SipNoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void updateStatus() {
		String name = null;
		
		if (proxy.getStatus() == 3) {
			RpadInfo rpadInfo = proxy.getRpadInfo();
			if (rpadInfo != null) {
				if (rpadInfo.getCornet() != null) {
					//获取是否开启了多点会议
					if (proxy.isMettingEnable()) {
						name = "SIP:" + rpadInfo.getCornet();
					}
				}
			} 
		}
		setText(name);
		
	}

}
