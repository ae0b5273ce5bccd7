/*
 * Stand-in for SmartRefreshLayout's refresh listener, under the name CommonWebFragment uses.
 */
package do_;

import dk.h_2;

public interface d_2 {
    void onRefresh(h_2 refreshlayout);
}
