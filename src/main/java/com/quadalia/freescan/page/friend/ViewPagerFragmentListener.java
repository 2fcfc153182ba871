/*
 * Callbacks a pager host uses to tell a page fragment it has become visible or hidden.
 */
package com.quadalia.freescan.page.friend;

public interface ViewPagerFragmentListener {

    void onPageVisible();

    void onPageInvisible();

}
