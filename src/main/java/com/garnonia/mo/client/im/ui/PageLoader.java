/*
 * Holds paging state for a list: a current index, a page size that grows in steps of
 * MSG_PAGE_SIEZ, and a sorting flag.
 */
package com.garnonia.mo.client.im.ui;

public class PageLoader {
    public static final int MSG_PAGE_SIEZ = 15;
    private int currentIndex = 0;
    private int pageSize = MSG_PAGE_SIEZ;
    private boolean sortingOrder;
    
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
    
    /**
     * Grows the size by whole pages: from 15, addPage(2) gives 15 + 2 * 15 = 45.
     */
    public void addPage(int pageSizeToAdd){
        setPageSize(getPageSize() + pageSizeToAdd * MSG_PAGE_SIEZ);
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        // Zero or negative sizes, including an int overflow from addPage, store Integer.MAX_VALUE
        // instead.
        if(pageSize <= 0){
            this.pageSize = Integer.MAX_VALUE;
        }else{
            this.pageSize = pageSize;
        }
    }

    public boolean isSortingOrder() {
        return sortingOrder;
    }

    public void setSortingOrder(boolean sortingOrder) {
        this.sortingOrder = sortingOrder;
    }
}
