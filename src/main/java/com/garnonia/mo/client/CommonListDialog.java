/*
 * List dialog showing phone numbers. Picking one opens a popup for that number's value, anchored
 * to the view given at construction and labelled with the name given there, and then closes the
 * dialog. The list, anchor view and name are all fixed when the dialog is built.
 */
package com.garnonia.mo.client;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garnonia.mo.client.contact.PhoneNumber;
import com.garnonia.mo.client.util.MoUtilites;

import java.util.List;

/**简单列表对话框，这个对话框使用弹窗
 */
public class CommonListDialog extends Dialog implements AdapterView.OnItemClickListener {

	private View root;

	private Activity context;

	private String surname;

	private ListView listView;

	public CommonListDialog(Activity mcontext, View v, List<PhoneNumber> list,
			String mname) {
		this(mcontext, v, list, mname, false);
	}

	public CommonListDialog(Activity mcontext, View v, List<PhoneNumber> list,
			String mname, boolean noTitle) {
		super(mcontext, R.style.AppTheme_Dialog);

		context = mcontext;
		surname = mname;
		root = v;

		if (noTitle) {
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		setCancelable(true);
		setCanceledOnTouchOutside(false);

		setContentView(R.layout.dialog_common_list);

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		// ArrayAdapter shows each PhoneNumber through its toString in the simple item layout.
		listView.setAdapter(new ArrayAdapter<PhoneNumber>(context,
				R.layout.simple_list_item, list));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Adapter adapter = parent.getAdapter();
		PhoneNumber pn = (PhoneNumber) adapter.getItem(position);
		// The adapter returns the tapped PhoneNumber. The popup is shown with the Activity kept
		// from construction before the dialog dismisses itself.
		MoUtilites.showPop(context, root, pn.value, surname);
		dismiss();
	}

}
