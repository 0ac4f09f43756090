/*
 * Makes a function menu item for an action code, always setting the id to that code. Codes 2 to 7
 * each get their own icon and label; any other code falls back to the photo icon and label.
 */
package com.garnonia.mo.client.im.ui.view;

import com.garnonia.mo.client.R;

public class ChatFunctionMenuItemFactory {

	public static ChatFunctionMenuItem createMenuItem(int action) {
		ChatFunctionMenuItem item = new ChatFunctionMenuItem();
		item.setId(action);
		// The id is set before the switch, so an unknown code keeps its own value as the id even
		// though it shows the photo entry; ChatFunctionLayout passes this id back through
		// onFunctionMenuItemClick.
		switch (action) {
		case 6: {
			item.setIconResId(R.drawable.ic_function_greeting_card);
			item.setNameResId(R.string.im_function_greeting_card);
			break;
		}
		case 3: {
			item.setIconResId(R.drawable.ic_function_location);
			item.setNameResId(R.string.im_function_position);
			break;
		}
		case 2: {
			item.setIconResId(R.drawable.ic_function_photograph);
			item.setNameResId(R.string.im_function_photograph);
			break;
		}
		case 4: {
			item.setIconResId(R.drawable.ic_function_video);
			item.setNameResId(R.string.im_function_video);
			break;
		}
		case 5: {
			item.setIconResId(R.drawable.ic_function_voice_to_text);
			item.setNameResId(R.string.im_function_voice_to_text);
			break;
		}
		case 7: {
			item.setIconResId(R.drawable.ic_function_vote);
			item.setNameResId(R.string.im_function_group_vote);
			break;
		}
		default:
			item.setIconResId(R.drawable.ic_function_photo);
			item.setNameResId(R.string.im_function_photo);
		}

		return item;
	}
}
