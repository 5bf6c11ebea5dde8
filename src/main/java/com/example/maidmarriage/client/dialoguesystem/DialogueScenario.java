package com.example.maidmarriage.client.dialoguesystem;

import java.util.LinkedHashMap;
import java.util.Map;

/** What the dialogue screen needs of a scenario file besides its story: its id and its portraits. Read with Gson. */
public final class DialogueScenario {
    public String id = "";
    public Map<String, PortraitProfile> portraits = new LinkedHashMap<>();

    /** A portrait: its default texture, and a texture per expression. */
    public static final class PortraitProfile {
        public String texture = "";
        public String defaultExpression = "";
        public Map<String, String> expressions = new LinkedHashMap<>();
    }

    /** A scenario event as the dialogue screen handles it. */
    public static final class Event {
        public String when = "";
        public String type = "";
        public String target = "";
        public String value = "";
        public String next = "";
        public Map<String, String> params = new LinkedHashMap<>();
    }
}
