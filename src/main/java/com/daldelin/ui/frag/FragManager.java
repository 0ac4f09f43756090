/*
 * Keeps one back stack of fragments per control (the CONTROL_ constants) and shows one fragment at
 * a time in a container through the activity's support FragmentManager. init() must load the
 * config, and setManager() must bind an activity before any in() call. in(control, ...) takes the
 * class from the stack's top or from the config's first entry. in(Class, ...) hides the current
 * fragment, reshows or creates the target, pushes it if its meta keeps history, and rebuilds the
 * action bar. out() pops currentFrag, the state all of these share, and reshows the new top of the
 * same control.
 */
package com.daldelin.ui.frag;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.daldelin.R;
import com.daldelin.context.CoreContext;
import com.daldelin.ui.MyActivity;
import com.ql.tool.DeviceTool;
import com.ql.tool.StringTool;
import com.ql.tool.XmlToolW3CAndroid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragManager {

	public static final int CONTROL_RESERVE = 0, CONTROL_ME = 1, CONTROL_SEARCH = 2, CONTROL_MANAGE = 3;

	private static FragManager instance = new FragManager();

	private FragManager() {

	}

	public static FragManager getInstance() {
		return instance;
	}

	public static interface InListener {

		public void onIn();

	}

	private class Frag {

		private int control;

		private FragConfig.FragMeta meta;

		private MyFragment frag;

	}

	/**
	 * Each list is a stack whose last element is the top. A key is added the first time a fragment
	 * is created for that control, and only setManager removes keys.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, List<Frag>> controlToFrags = new HashMap<Integer, List<Frag>>();

	/**
	 * The fragment shown now. It can lie outside its control's stack when its meta has isInHistory
	 * false.
	 */
	private Frag currentFrag;

	private FragmentManager manager;

	private MyActivity activity;

	private FragConfig config;

	public void init() {
		try {
			config = (FragConfig) XmlToolW3CAndroid.getInstance().toBean(
			        CoreContext.getInstance().getContext().getAssets().open("frag/frag-config.xml"), FragConfig.class,
			        null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setManager(MyActivity activity) {
		// A new screen starts with empty stacks: the fragments kept for an earlier one (closed without
		// clear(), e.g. when the host app restarted) belong to its own FragmentManager.
		if (this.activity != activity) {
			controlToFrags.clear();
			currentFrag = null;
		}
		manager = activity.getSupportFragmentManager();
		this.activity = activity;
	}
	

	
	public FragmentTransaction getTransaction(boolean isLeftIn){
		FragmentTransaction transaction = manager.beginTransaction();
		// This checks for any key, not for a non-empty list. So only transactions before the first
		// fragment is created, or after setManager resets the map, run without animation.
		if (!controlToFrags.isEmpty()) {
			transaction.setCustomAnimations(isLeftIn ? R.anim.frag_push_left_in : R.anim.frag_push_right_in,
			        isLeftIn ? R.anim.frag_push_left_out : R.anim.frag_push_right_out);
		}
		return transaction;
	}

	public void in(int control, Object extra, int containerRes, InListener inListener, boolean isLeftIn) {

		Frag topFrag = getTopFrag(control);
		String clz;
		if (topFrag != null) {
			clz = topFrag.meta.getFragClz();
		} else {
			// An empty stack starts from the config's entry point. If the config has none, clz is
			// null and the screen stays unchanged.
			clz = config.getFirstFragClz(control);
		}

		if (!StringTool.isNull(clz)) {
			try {
				in((Class<? extends MyFragment>) Class.forName(clz), control, extra, containerRes, inListener, isLeftIn);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	public int getCurrentControl() {
		int control = -1;
		if (currentFrag != null) {
			control = currentFrag.control;
		}
		return control;
	}

	public void in(Class<? extends MyFragment> fragClz, int control, Object extra, int containerRes,
	        InListener inListener, boolean isLeftIn) {

		FragmentTransaction transaction = getTransaction(isLeftIn);

		// hide current
		if (currentFrag != null) {
			transaction.hide(currentFrag.frag);
			currentFrag.frag.hide();
		}

		Frag frag = getTopFrag(control);
		// Reuse needs the exact class on top of this control's stack. That fragment was only
		// hidden, so it is shown again and onResume is called directly.
		if (frag != null && frag.frag.getClass() == fragClz) {
			System.out.println("just show flag");
			transaction.show(frag.frag);
			frag.frag.onResume();
		} else {
			System.out.println("create new flag");

			try {

				frag = new Frag();

				List<Frag> frags = controlToFrags.get(control);
				if (frags == null) {
					frags = new ArrayList<Frag>();
					controlToFrags.put(control, frags);
				}

				frag.control = control;
				// The class needs an entry in the config, because its meta is read on the next
				// line.
				frag.meta = config.getFragMeta(fragClz.getName());
				// A fragment left out of history is still shown and becomes currentFrag, but out()
				// then returns to the fragment under it.
				if (frag.meta.isInHistory()) {
					frags.add(frag);
				}

				MyFragment f = fragClz.newInstance();
				f.init(extra);
				frag.frag = f;
				transaction.add(containerRes, f);

			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}

		transaction.commit();
		currentFrag = frag;
		updateActionBar(frag, control);

		if (inListener != null) {
			inListener.onIn();
		}

	}

	private void updateActionBar(Frag frag, int control) {
		View titleView = DeviceTool.getInstance().customActionBar(activity, frag.frag.getTitleLayoutId());
		frag.frag.onMakeTitle(titleView, activity);
	}

	public void out(int containerRes) {
		if (currentFrag != null) {

			int control = currentFrag.control;
			// The new top is assigned before calling in(), so in() hides and then reshows that
			// same fragment in one transaction. Passing false picks the right-side animations.
			remove(currentFrag);
			currentFrag = getTopFrag(control);
			if (currentFrag != null) {
				in(currentFrag.control, null, containerRes, null, false);
			}

		}
	}

	public void clear() {
		for (int control : controlToFrags.keySet()) {
			clear(control);
		}
	}

	public void clearCurrentControl() {
		if (currentFrag != null) {
			int control = currentFrag.control;
			clear(control);
		}
	}

	public void clear(int control) {
		List<Frag> stored = controlToFrags.get(control);
		// The copy is needed because remove() deletes from the stored list while this loop runs.
		List<Frag> frags = stored != null ? new ArrayList<Frag>(stored) : null;
		if (frags != null && !frags.isEmpty()) {
			for (Frag frag : frags) {
				remove(frag);
			}
		}
		// currentFrag is dropped only when it belongs to the cleared control.
		if (currentFrag != null && currentFrag.control == control) {
			currentFrag = null;
		}
	}

	private void remove(Frag frag) {
		// Each removal commits its own transaction, using the right-side animations.
		FragmentTransaction transaction = getTransaction(false);
		transaction.remove(frag.frag);
		frag.frag.remove();
		controlToFrags.get(frag.control).remove(frag);
		transaction.commit();
	}

	public boolean isEmpty() {
		// With no current fragment this gives true. Otherwise it tests the current control's
		// stack, which is also empty when the current fragment was kept out of history and nothing
		// lies under it.
		return currentFrag != null ? isEmpty(currentFrag.control) : true;
	}

	public boolean isEmpty(int control) {
		return getTopFrag(control) == null;
	}

	private Frag getTopFrag(int control) {
		Frag frag = null;
		List<Frag> frags = controlToFrags.get(control);
		if (frags != null && !frags.isEmpty()) {
			frag = frags.get(frags.size() - 1);
		}
		return frag;
	}

	public void refresh() {
		if (currentFrag != null) {
			currentFrag.frag.refresh();
		}
	}

	/**
	 * True only when the current control's stack holds exactly one fragment, and false when
	 * nothing is current.
	 */
	public boolean isOnlyOneFlag() {
		boolean isOnlyOne = false;
		if (currentFrag != null) {
			if (controlToFrags.get(currentFrag.control).size() == 1) {
				isOnlyOne = true;
			} else {
				isOnlyOne = false;
			}
		}
		return isOnlyOne;
	}

}
