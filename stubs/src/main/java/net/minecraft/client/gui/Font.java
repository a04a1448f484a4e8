// Stand-in for net.minecraft.client.gui.Font (Minecraft): plain, written from the mod's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

/** A fixed-advance font: every char is CHAR_WIDTH px wide (spaces too), lines are lineHeight apart; draws nothing. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    /** Stand-in constructor (the game builds it from its font sets). */
    public Font() {}

    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH; }
    public int width(Component text) { return width(text.getString()); }

    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
                           MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    /** Stand-in word wrap (the game's split/StringSplitter): breaks at spaces, hard-breaks longer words. */
    public List<String> wordWrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                while (word.length() > perLine) {
                    if (line.length() > 0) { lines.add(line.toString()); line.setLength(0); }
                    lines.add(word.substring(0, perLine));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) { lines.add(line.toString()); line.setLength(0); }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
