package com.garnonia.mo.client.helper;

import android.view.View;

import com.garnonia.mo.client.navigation.Navigation;

public interface Callback {

    /**
     * 新增到编辑区
     * 
     * @param view
     * @param data
     */
    public void onAddNavigation(View view, Navigation data);

    /**
     * 查看
     * 
     * @param view
     * @param data
     */
    public void onViewNavigation(View view, Navigation data);

    /**
     * Fires when a drag in the edit grid ends; the fragment below then saves the current order.
     */
    public void onDragFinish();
}
