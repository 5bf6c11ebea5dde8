/*
 * The way a registered message travels between client and server.
 */
package com.example.maidmarriage.platform.network;

public enum NetworkDirection {
    CLIENT_TO_SERVER,
    SERVER_TO_CLIENT,
    BIDIRECTIONAL
}
