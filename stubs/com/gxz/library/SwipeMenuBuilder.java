// Stand-in for com.gxz.library (not served): makes the swipe menu of one RecyclerView row.
package com.gxz.library;

import com.gxz.library.view.SwipeMenuView;

public interface SwipeMenuBuilder {
    SwipeMenuView create();
}
