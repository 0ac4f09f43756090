/*
 * Specializes the contact card screen for search: it starts with no root card and shows one result
 * card per search. ContactSearchActivity drives it through searchReset, searchStart, searchEnd and
 * searchError. Each of these toggles the error panel and the card container, so only one of the
 * two is visible once a search ends.
 */
package com.garnonia.mo.client.contact;

import android.view.View;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.util.UiUtilities;

/**
 * 通讯录搜索
 */
public class ContactSearchFragment extends ContactTotalFragment {
    
    @Override
    protected void loadDefaultData() {
        // Unlike the parent, adds no root department card; the screen stays empty until a search
        // ends.
        setContentShown(true);
    }

    public void searchReset() {
        setContentShown(true);
        clear();
        UiUtilities.setVisibilitySafe(errorView,View.GONE);
        UiUtilities.setVisibilitySafe(totalContainer,View.VISIBLE);
    }
    
    public void searchStart() {
        setContentShown(false);
        setProgressTip(R.string.contact_searching);
        clear();
    }
    
    public void searchEnd(String query, UiData uiData) {
        setContentShown(true,true);
        UiUtilities.setVisibilitySafe(errorView,View.GONE);
        UiUtilities.setVisibilitySafe(totalContainer,View.VISIBLE);
        onAddContactCard(query, uiData);
    }
    
    private void onAddContactCard(String name, UiData uiData) {
        // Skips the card when the view or activity is gone, e.g. a result arriving after the
        // fragment was detached.
        if (getView() == null || getActivity() == null) {
            return ;
        }

        // 显示搜索结果
        String displayName = getString(R.string.contact_search_name, name);
        ContactFragment fragment = ContactFragment.newInstance(uiData, displayName, true, false);
        addContactCard(fragment, "Search", displayName);
    }
    
    protected ContactFragment createContactFragment ( String deptId, String deptName ) {
        return ContactFragment.newInstance(deptId, deptName, false);
    }

    public void searchError(MessagingException e) {
        setContentShown(true,true);
        UiUtilities.setVisibilitySafe(errorView,View.VISIBLE);
        UiUtilities.setVisibilitySafe(totalContainer,View.GONE);
        errorView.setText(new MessagingExceptionParser(e).getErrorMessage(getActivity()));
    }

}
