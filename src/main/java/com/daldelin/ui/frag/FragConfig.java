/*
 * Holds the fragment catalogue, one FragMeta per fragment class, which FragManager.init fills from
 * the frag/frag-config.xml asset. FragManager asks it which class opens a control's stack, and it
 * looks up the meta of each class before showing it.
 */
package com.daldelin.ui.frag;

import com.ql.tool.StringTool;

import java.util.ArrayList;
import java.util.List;

public class FragConfig {

	private List<FragMeta> metas;

	public static class FragMeta {

		private String title;

		private String fragClz;

		/**
		 * the control (RESERVE, ME, SEARCH, MANAGE) this fragment is the first one of, -1 for none
		 */
		private int firstFlagOfControl = -1;

		private boolean isFullScreen;

		/**
		 * whether the fragment is kept in its control's history
		 */
		private boolean isInHistory = true;

		private String getTitleLogicClz;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getFragClz() {
			return fragClz;
		}

		public int getFirstFlagOfControl() {
			return firstFlagOfControl;
		}

		public String getGetTitleLogicClz() {
			return getTitleLogicClz;
		}

		public boolean isInHistory() {
			return isInHistory;
		}

		public boolean isFullScreen() {
			return isFullScreen;
		}

	}

	public FragConfig() {
		metas = new ArrayList<FragMeta>();
	}

	/**
	 * A linear scan where the first meta whose firstFlagOfControl equals control wins. It returns
	 * null when none matches, and FragManager.in then opens nothing.
	 */
	public String getFirstFragClz(int control) {
		String clz = null;
		for (FragMeta meta : metas) {
			if (meta.firstFlagOfControl == control) {
				clz = meta.fragClz;
				break;
			}
		}
		return clz;
	}

	/**
	 * Matches the exact name FragManager passes from Class.getName(). An argument rejected by
	 * StringTool.isNull or an unlisted name gives null.
	 */
	public FragMeta getFragMeta(String fragClz) {
		FragMeta meta = null;
		if (!StringTool.isNull(fragClz)) {
			for (FragMeta m : metas) {
				if (m.fragClz.equals(fragClz)) {
					meta = m;
					break;
				}
			}
		}
		return meta;
	}

}
