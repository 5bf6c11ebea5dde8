// Part of the stand-in host console (not Minecraft or Forge): "api" commands that call HeartPactApi as another mod
// would, and print the HeartPact events that mod receives.
package hostconsole;

import com.example.maidmarriage.api.ApiValue;
import com.example.maidmarriage.api.ApiVersion;
import com.example.maidmarriage.api.HeartPactApi;
import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.api.event.HeartPactEvent;
import com.example.maidmarriage.api.extension.ExtensionRegistration;
import com.example.maidmarriage.api.extension.ExtensionResult;
import com.example.maidmarriage.api.extension.ParameterSchema;
import com.example.maidmarriage.api.extension.StoryAction;
import com.example.maidmarriage.api.family.FamilyRole;
import com.example.maidmarriage.api.interaction.InteractionRequest;
import com.example.maidmarriage.api.internal.DefaultHeartPactApi;
import com.example.maidmarriage.api.internal.HeartPactApiProvider;
import com.example.maidmarriage.api.relationship.RelationshipStage;
import com.example.maidmarriage.api.story.StorySessionId;
import com.example.maidmarriage.api.story.StoryStartRequest;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class ApiCommands {
    private static final NamespacedId CONSOLE = NamespacedId.parse("hostconsole:command");
    private static boolean subscribed;

    private final HostConsole console;
    private StorySessionId lastSession;

    private ApiCommands(HostConsole console) {
        this.console = console;
    }

    static void addTo(HostConsole console) {
        ApiCommands commands = new ApiCommands(console);
        console.command("api", commands::run);
    }

    /** As another mod: listens to every HeartPact event once the API exists. */
    static synchronized void subscribe() {
        if (!subscribed && HeartPactApiProvider.get() instanceof DefaultHeartPactApi api) {
            subscribed = true;
            api.platform().events().subscribe(HeartPactEvent.class, event -> HostOutput.print("[event] " + event));
        }
    }

    private void run(String[] args) {
        HeartPactApi api = HeartPactApiProvider.get();
        String area = HostConsole.arg(args, 0);
        String verb = args.length > 1 ? args[1] : "";
        Object result = switch (area + " " + verb) {
            case "capabilities " -> api.capabilities();
            case "relationship find" -> api.relationships().find(id(args, 2), id(args, 3));
            case "relationship adjust" -> api.relationships().adjustFavorability(id(args, 2), id(args, 3), number(args, 4), CONSOLE);
            case "relationship reached" -> api.relationships().hasReached(id(args, 2), id(args, 3),
                    RelationshipStage.valueOf(HostConsole.arg(args, 4)));
            case "mood find" -> api.moods().find(id(args, 2));
            case "mood adjust" -> api.moods().adjustMood(id(args, 2), number(args, 3), CONSOLE);
            case "mood fatigue" -> api.moods().adjustFatigue(id(args, 2), number(args, 3), CONSOLE);
            case "marriage find" -> api.marriages().find(id(args, 2), id(args, 3));
            case "marriage propose" -> api.marriages().propose(id(args, 2), id(args, 3), CONSOLE);
            case "family member" -> api.families().findByMember(id(args, 2));
            case "family parent" -> api.families().findParent(id(args, 2), FamilyRole.valueOf(HostConsole.arg(args, 3)));
            case "family related" -> api.families().areFamily(id(args, 2), id(args, 3));
            case "interaction check" -> api.interactions().check(interaction(args));
            case "interaction perform" -> api.interactions().perform(interaction(args));
            case "story start" -> startStory(api, args);
            case "story find" -> api.stories().find(session(args));
            case "story choose" -> api.stories().choose(session(args), HostConsole.arg(args, 3));
            case "story cancel" -> api.stories().cancel(session(args));
            case "extension register" -> registerExtension(api, NamespacedId.parse(HostConsole.arg(args, 2)));
            default -> area.equals("supports")
                    ? api.supports(NamespacedId.parse(HostConsole.arg(args, 1)), version(HostConsole.arg(args, 2)))
                    : usage();
        };
        HostOutput.print("[api] " + result);
    }

    private Object startStory(HeartPactApi api, String[] args) {
        Map<String, ApiValue> variables = new LinkedHashMap<>();
        Arrays.stream(args).skip(5).map(pair -> pair.split("=", 2))
                .forEach(pair -> variables.put(pair[0], new ApiValue.StringValue(pair.length > 1 ? pair[1] : "")));
        lastSession = api.stories().start(new StoryStartRequest(NamespacedId.parse(HostConsole.arg(args, 2)),
                id(args, 3), id(args, 4), variables));
        return lastSession.value();
    }

    private static Object registerExtension(HeartPactApi api, NamespacedId id) {
        StoryAction action = (context, parameters) -> {
            HostOutput.print("[extension " + id + "] " + parameters.asMap() + " for " + context.playerId());
            return new ExtensionResult(ExtensionResult.Status.COMPLETED, id, Map.of());
        };
        api.storyExtensions().actions().register(new ExtensionRegistration<>(id, new ApiVersion(1, 0, 0),
                ParameterSchema.builder().allowUnknownParameters().build(), action));
        return "registered " + id;
    }

    private InteractionRequest interaction(String[] args) {
        return new InteractionRequest(NamespacedId.parse(HostConsole.arg(args, 4)), id(args, 2), id(args, 3), Map.of());
    }

    private StorySessionId session(String[] args) {
        String value = HostConsole.arg(args, 2);
        return value.equals("last") ? lastSession : new StorySessionId(UUID.fromString(value));
    }

    private UUID id(String[] args, int index) {
        return console.entity(HostConsole.arg(args, index)).m_20148_();
    }

    private static int number(String[] args, int index) {
        return HostConsole.integer(HostConsole.arg(args, index));
    }

    private static ApiVersion version(String text) {
        int[] parts = Arrays.stream(text.split("\\.")).mapToInt(HostConsole::integer).toArray();
        return new ApiVersion(parts[0], parts.length > 1 ? parts[1] : 0, parts.length > 2 ? parts[2] : 0);
    }

    private static Object usage() {
        throw new IllegalArgumentException("unknown api call; see the README for the api commands");
    }
}
