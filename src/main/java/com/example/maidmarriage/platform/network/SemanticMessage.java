/*
 * Each network message reports its own type ID and protocol version.
 */
package com.example.maidmarriage.platform.network;

import com.example.maidmarriage.api.ApiVersion;
import com.example.maidmarriage.api.NamespacedId;

public interface SemanticMessage {
    NamespacedId messageType();

    ApiVersion protocolVersion();
}
