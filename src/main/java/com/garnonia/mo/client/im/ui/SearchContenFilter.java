/*
 * Narrows a list of search entries to those whose display text contains the typed query, ignoring
 * case, and hands the matches to a callback. setData must supply the source list before filtering
 * can match anything. Filtering runs on the Filter's worker thread, and publishResults passes the
 * resulting list to the FilterCallback.
 */
package com.garnonia.mo.client.im.ui;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Filter;

import com.garnonia.mo.client.im.ui.SearchContentActivity.UiSearchContactData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchContenFilter extends Filter {
    
    private List<UiSearchContactData> list;
    private FilterCallback callback;

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Log.i("nzm", "搜索关键字:"+ constraint.toString());
        FilterResults results = new FilterResults();
        if(list != null){
            List<UiSearchContactData> newList = new ArrayList<UiSearchContactData>();
            // LITERAL makes characters such as "." or "(" in the query match only themselves.
            // Combined with CASE_INSENSITIVE, the query "an" matches the display "Anna".
            Pattern pattern = Pattern.compile(constraint.toString(),
                    Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
            for(UiSearchContactData data : list){
                StringBuffer sb = null;
                boolean bFind = false;
                Matcher m = null;
                // Entries with a null or empty display are never matched.
                if(!TextUtils.isEmpty(data.display)){
                    m = pattern.matcher(data.display);
                    while(m.find()){
                        bFind = true;
                        if(sb == null){
                            sb = new StringBuffer();
                        }
                    }
                }
                if(bFind){
                    m.appendTail(sb);
                    // Each match is added as a shallow clone, so the result list holds new entry
                    // objects that still share the same contact, group and friend references.
                    UiSearchContactData contactData = (UiSearchContactData) data.clone();
                    newList.add(contactData);
                }
            }
            // When no source list has been set, values stays null and the callback receives null.
            results.values = newList;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if(callback != null){
            callback.publishResults((List<UiSearchContactData>) results.values);
        }
    }
    
    public void setData(List<UiSearchContactData> list){
        this.list = list;
    }
    
    public void setFilterCallback(FilterCallback callback){
        this.callback = callback;
    }
    
    public interface FilterCallback{
        void publishResults(List<UiSearchContactData> data);
    }
}
