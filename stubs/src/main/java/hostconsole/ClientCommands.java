// Part of the stand-in host console (not Minecraft or Forge): the console's client, as its player would use it -
// whose client it is, where the crosshair points, keys, clicks, typing, and what the open screen shows.
package hostconsole;

import com.example.maidmarriage.client.MaidMarriageGuideClient;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

import org.lwjgl.glfw.GLFW;

final class ClientCommands {
    private ClientCommands() {
    }

    static void addTo(HostConsole console) {
        console.command("client", args -> {
            ServerPlayer player = console.player(HostConsole.arg(args, 0));
            ClientLevel level = new ClientLevel(player.m_284548_());
            minecraft().connect(level, new LocalPlayer(level, new GameProfile(player.m_20148_(), player.m_36316_().getName())));
            HostOutput.print("[client] now " + player.m_36316_().getName());
        });
        console.command("look", args -> minecraft().f_91076_ = console.entity(HostConsole.arg(args, 0)));
        console.command("key", args -> key(HostConsole.arg(args, 0)));
        console.command("click", args -> click(String.join(" ", args)));
        console.command("type", args -> {
            String text = String.join(" ", args);
            for (char character : text.toCharArray()) {
                screen().m_5534_(character, 0);
            }
        });
        console.command("screen", args -> printScreen());
        console.command("guide", args -> MaidMarriageGuideClient.openGuide());
    }

    private static Minecraft minecraft() {
        return Minecraft.m_91087_();
    }

    private static Screen screen() {
        Screen screen = minecraft().f_91080_;
        if (screen == null) {
            throw new IllegalArgumentException("no screen is open");
        }
        return screen;
    }

    /**
     * A key is held down for one client tick and released for the next: the press goes to the open screen, or else
     * to the key mappings. LEFT_MOUSE clicks the open screen.
     */
    private static void key(String name) {
        String upper = name.toUpperCase(java.util.Locale.ROOT);
        int code = switch (upper) {
            case "F9" -> GLFW.GLFW_KEY_F9;
            case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "LEFT_MOUSE" -> GLFW.GLFW_MOUSE_BUTTON_LEFT;
            default -> {
                if (upper.length() != 1 || upper.charAt(0) < 'A' || upper.charAt(0) > 'Z') {
                    throw new IllegalArgumentException("unknown key: " + name + " (F9, ESCAPE, ENTER, SPACE, A-Z or LEFT_MOUSE)");
                }
                yield upper.charAt(0);
            }
        };
        Screen screen = minecraft().f_91080_;
        boolean mouse = upper.equals("LEFT_MOUSE");
        InputConstants.setDown(code, !mouse);
        // A left click reaches the open screen at position 0,0 rather than at a cursor. With no
        // screen open the click is dropped, where Minecraft would pass it to the game as an
        // attack.
        if (screen != null && mouse) {
            screen.m_6375_(0.0D, 0.0D, code);
        } else if (screen != null) {
            screen.m_7933_(code, 0, 0);
        } else if (!mouse) {
            KeyMapping.click(code);
        }
        // Each key is held for exactly one client tick and released on the next, so no key stays
        // down longer, as a real player's could.
        minecraft().tick();
        InputConstants.setDown(code, false);
        minecraft().tick();
    }

    private static void click(String label) {
        Button button = screen().buttons().stream().filter(candidate -> candidate.m_6035_().getString().equals(label))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no button labelled " + label));
        button.m_5691_();
    }

    private static void printScreen() {
        Screen screen = minecraft().f_91080_;
        if (screen == null) {
            HostOutput.print("[screen] none");
            return;
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, 0, 0, 0.0F);
        HostOutput.print("[screen] " + screen.getTitle().getString());
        graphics.drawnText().forEach(text -> HostOutput.print("  " + text));
        screen.buttons().forEach(button -> HostOutput.print("  button " + button));
    }
}
