/*
 * Stand-in for SmartRefreshLayout's refresh layout type, under the name CommonWebFragment uses:
 * what a refresh listener is handed.
 */
package dk;

public interface h_2 {
}
