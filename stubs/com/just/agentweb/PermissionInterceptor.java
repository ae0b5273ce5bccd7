/*
 * Stand-in for the AgentWeb library's permission hook (no registry serves the library): true
 * intercepts a page's permission request, false lets it be granted.
 */
package com.just.agentweb;

public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}
