package com.example.maidmarriage.network.payload;

/** Server to client: open the HeartPact guide (sent at a player's first login). */
public record OpenGuidePayload() {
}
