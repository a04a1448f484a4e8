// Stand-in for net.minecraft.network.chat.contents.TranslatableContents (Minecraft): plain, written from the mod's calls.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.function.Function;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/**
 * A translation key and its arguments. text() looks the key up through {@code language} (a stand-in hook the host
 * may set; null answers nothing), falls back to the key, and fills %s / %n$s with the arguments.
 */
public final class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    public static volatile Function<String, String> language;
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) { this.key = key; this.args = args; }

    public String getKey() { return key; }
    public Object[] getArgs() { return args; }

    @Override public String text() {
        Function<String, String> lang = language;
        String pattern = lang == null ? null : lang.apply(key);
        if (pattern == null) pattern = key;
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) { out.append(c); continue; }
            int j = i + 1, index = -1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1; i = j + 1;
            } else if (pattern.charAt(i + 1) == 's') {
                index = next++; i = i + 1;
            } else if (pattern.charAt(i + 1) == '%') {
                out.append('%'); i++; continue;
            } else { out.append(c); continue; }
            // An argument index out of range adds nothing here, and an unknown % code is copied as
            // it stands. The game instead treats such a pattern as invalid and shows the whole
            // looked-up text unformatted.
            if (index >= 0 && index < args.length) out.append(args[index] instanceof Component comp ? comp.getString() : String.valueOf(args[index]));
        }
        return out.toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args);
    }
    @Override public int hashCode() { return key.hashCode() * 31 + Arrays.hashCode(args); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
