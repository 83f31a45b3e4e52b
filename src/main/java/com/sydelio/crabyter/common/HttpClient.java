/*
 * Points the inherited JSON app client at one fixed API host by overriding setHost.
 */
package com.sydelio.crabyter.common;

import com.wy.common.client.impl.JsonAppClient;

public class HttpClient extends JsonAppClient {

    @Override
    public void setHost() {
        appHost = "https://app-server.example/api";
    }
}
