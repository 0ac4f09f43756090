/*
 * Contract for a list row that slides left to reveal a right-side action area and slides back.
 */
package com.garnonia.mo.client.contact.view;

public interface SideListItem {
    public void scrollByDistanceX();

    public void scrollBack();

    public void scrollLeft();

    void scrollTo(int x, int y);

    public int getScrollX();

    public boolean isSlided();

    public int getRightWidth();
}
