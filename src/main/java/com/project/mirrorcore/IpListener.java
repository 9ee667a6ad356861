/*
 * A single-method callback that receives the client IP as a string.
 */
package com.project.mirrorcore;

/**
 * Told the client IP once the lookup answers.
 */
public interface IpListener {
    void onIpReceived(String ip);
}
