/*
 * A search bar that finds its delete, commit and cancel buttons and its EditText among the
 * inflated children and forwards user actions to one OnQueryTextListener. Each text change swaps
 * the buttons: with text, delete and commit show and cancel is gone; when empty, delete is
 * invisible, commit is gone and cancel shows. A query is submitted from the commit button, the
 * keyboard's search action, or commit(String).
 */
package com.garnonia.mo.client.contact.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.util.UiUtilities;

/**
 * Laoyut holder for search content in Activit/Fragment
 * 
 */
public class SearchView extends LinearLayout {
   

    private EditText editView;
    private View commitView;
    private View deleteView;
    private View cancelView;
    private OnQueryTextListener queryListener;

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    protected void onFinishInflate() {
        deleteView = findViewById(R.id.search_delete);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, so the listener gets
                // onQueryTextChange("") before onQueryInterrupt.
                editView.setText(null);
                if (queryListener != null) {
                    queryListener.onQueryInterrupt();
                }
            }
        });

        commitView = findViewById(R.id.search_commit);
        commitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the query is submitted.
                UiUtilities.hideInputMethod(getContext(), getWindowToken());
                onQuerySubmit();
            }
        });

        cancelView = findViewById(R.id.search_cancel);
        cancelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (queryListener != null) {
                    queryListener.onQueryCancel();
                }
            }
        });

        editView = (EditText) findViewById(R.id.search_edit);
        editView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean inputFalg = s.length() > 0;
                // The delete button uses INVISIBLE rather than GONE, so it keeps its space when
                // the field is empty.
                UiUtilities.setVisibilitySafe(deleteView,inputFalg ? VISIBLE :INVISIBLE);
                UiUtilities.setVisibilitySafe(commitView, inputFalg ? VISIBLE : GONE);
                UiUtilities.setVisibilitySafe(cancelView, !inputFalg ? VISIBLE : GONE);
                
                if (queryListener != null) {
                    queryListener.onQueryTextChange(s.toString());
                }
            }
        });
        editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onQuerySubmit();
                }
                // Returning false lets the editor's default handling of the action still run after
                // the submit.
                return false;
            }
        });

    }

    /**
     * Only one listener is kept; a new call replaces it, and null silences all callbacks.
     */
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryListener = listener;
    }

    /**
     * 提交当前搜索字串
     */
    protected void onQuerySubmit() {
        if (queryListener != null) {
            queryListener.onQueryTextSubmit(editView.getText().toString());
        }
    }

    /**
     * 设置 hint text
     * 
     * @param id
     */
    public void setQueryHint(int id) {
        editView.setHint(id);
    }
    
    
    /**
     * setText already reports the new text through onQueryTextChange. The cursor is then moved to
     * the end, and the text is submitted.
     */
    public void commit(String query){
        editView.setText(query);
        editView.setSelection(editView.getText().length());
        onQuerySubmit();
    }

    /**
     * The boolean results of onQueryTextChange and onQueryTextSubmit are ignored by this view.
     */
    public interface OnQueryTextListener {
        public boolean onQueryTextChange(String newText);

        public boolean onQueryTextSubmit(String query);
        
        public void onQueryInterrupt();
        
        public void onQueryCancel();
    }

}
