// Stand-in for com.baoyz.swipemenulistview (not served): fills the swipe menu of one list row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
