// Stand-in for Minecraft 1.20.1's LanguageManager (not the real class): the client's selected language.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected = "en_us";

    public String m_264236_() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
