// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.MutableComponent (not the real class).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<ChatFormatting> styles = new ArrayList<>();

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args.clone();
    }

    public MutableComponent m_130940_(ChatFormatting formatting) {
        styles.add(formatting);
        return this;
    }

    public String key() {
        return key;
    }

    public List<Object> args() {
        return List.of(Arrays.stream(args).map(arg -> arg == null ? "null" : arg).toArray());
    }

    @Override
    public String getString() {
        if (key == null) {
            return literal;
        }
        String pattern = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int index = 0; index < pattern.length(); index++) {
            char c = pattern.charAt(index);
            if (c != '%' || index + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char following = pattern.charAt(index + 1);
            if (following == '%') {
                out.append('%');
                index++;
            } else if (following == 's') {
                out.append(render(next++));
                index++;
            } else if (Character.isDigit(following) && pattern.indexOf("$s", index) > index) {
                int end = pattern.indexOf("$s", index);
                out.append(render(Integer.parseInt(pattern.substring(index + 1, end)) - 1));
                index = end + 1;
            } else {
                // An unsupported % sequence stays as text here; Minecraft then shows the whole
                // translated pattern unformatted.
                out.append(c);
            }
        }
        return out.toString();
    }

    private String render(int index) {
        // An out-of-range index renders empty here; Minecraft shows the whole translated pattern
        // unformatted instead.
        if (index < 0 || index >= args.length) {
            return "";
        }
        Object arg = args[index];
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public String toString() {
        return getString();
    }
}
