/*
 * Stand-in for the AgentWeb library's download listener type (no registry serves the library).
 * The builder takes it; this stand-in downloads nothing.
 */
package com.just.agentweb;

public interface DownLoadResultListener {
    void success(String path);

    void error(String path, String url, String resContentDisposition, Throwable throwable);
}
