/*
 * Holds one timed lyric line and breaks its text into pieces that fit a display width. The time is
 * filled in milliseconds by LyricParser, and the text is whatever follows the line's timestamps.
 * wrapText measures the text with an Android Paint at the given font size and stores the pieces in
 * subList, handing any single word that is too wide to splitLine. compareTo orders lines by time
 * only, while equality stays based on identity.
 */
package ralneRia.lockscreen;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

class LyricLine implements Comparable {
    /**
     * Replaced as a whole by each wrapText call on non-null text; it starts empty, so a line that
     * was never wrapped has no pieces.
     */
    private List<String> subList = new ArrayList<String>();

    private int time = 0;
    private String text = null;

    LyricLine() {
        this.time = 0;
        this.text = null;
    }

    LyricLine(int time, String text) {
        this.time = time;
        this.text = text;
    }

    /**
     * Cuts text into equal character-count chunks, with the number of chunks chosen by measuring
     * prefixes. Example: 10 characters with room for 4 gives line = 3 (the 11- and 6-character
     * prefixes are too wide, the 4-character one fits), charsPerLine 3, pieces [0,3), [3,6),
     * [6,10). Empty text yields one empty piece.
     */
    private List<String> splitLine(final String textPart, final float fontSize, float width) {
        List<String> listStr = new ArrayList<String>();

        Paint painter = new Paint();
        painter.setTextSize(fontSize);
        int line = 1;
        String tempStr = textPart;
        while (painter.measureText(tempStr) > width) {
            line += 1;
            // Tries a prefix one character longer than an even share; the loop stops at the first
            // line count whose share fits.
            tempStr = textPart.substring(0, textPart.length() / line + 1);
        }
        int charsPerLine = textPart.length() / line;
        int rest = 0;
        int end;
        for (int i = 0; i < line; i++) {
            end = (i + 1) * charsPerLine;
            // The last piece takes the remainder left by integer division, so no characters are
            // dropped.
            if (i == line - 1 || end > textPart.length()) {
                end = textPart.length();
            }
            listStr.add(textPart.substring(rest, end));
            rest = (i + 1) * charsPerLine;
        }

        return listStr;
    }

    /**
     * Greedily packs space-separated words: spacePart is where the current piece starts and end is
     * the last space that still fits. Example: "aa bb cc" where "aa bb" fits but "aa bb cc" does
     * not gives ["aa bb", "cc"] and returns true. Returns true only when more than one piece
     * results; with null text subList is left as it was.
     */
    public boolean wrapText(float fontSize, float width) {
        boolean isLongLine = false;
        if (this.text != null) {
            List<String> tempText = new ArrayList<String>();
            Paint painter = new Paint();
            painter.setTextSize(fontSize);

            int spacePart = 0;
            boolean isLongPart = false;
            // position of the last space that still fits in the current segment
            int end = 0;
            while (spacePart < text.length()) {
                int next = end + 1;
                // The first pass searches from index 1, because end starts at 0.
                int pos = text.indexOf(' ', next);
                if (pos == -1) {
                    // No words have been collected for this piece, so the whole tail is cut by
                    // character count and the loop ends.
                    if (!isLongPart) {
                        List<String> tempListText = splitLine(text.substring(spacePart), fontSize, width);
                        for (int s = 0; s < tempListText.size(); s++) {
                            tempText.add(tempListText.get(s));
                        }
                        next = text.length();
                    } else {
                        String part = text.substring(spacePart);
                        // The tail is too wide, so the collected words are emitted and the loop
                        // continues one character past end.
                        if (painter.measureText(part) > width) {
                            tempText.add(text.substring(spacePart, end));
                        } else {
                            tempText.add(part);
                            next = text.length();
                        }
                    }
                } else {
                    String part = text.substring(spacePart, pos);
                    // The run fits, so it is extended to this space and the next space is
                    // searched.
                    if (!(painter.measureText(part) >= width)) {
                        isLongPart = true;
                        end = pos;
                        continue;
                    }
                    // Not even the first word fits: it is cut by character count and the scan
                    // resumes after its space.
                    if (!isLongPart) {
                        List<String> tempListText = splitLine(part, fontSize, width);
                        for (int s = 0; s < tempListText.size(); s++) {
                            tempText.add(tempListText.get(s));
                        }
                        next = pos + 1;
                    } else {
                        // Emits the run up to the last fitting space; next stays end + 1, so the
                        // following piece starts just past that space.
                        tempText.add(text.substring(spacePart, end));
                    }
                }
                end = next;
                isLongPart = false;
                spacePart = end;
            }
            subList = tempText;
            isLongLine = tempText.size() > 1;
        }
        return isLongLine;
    }

    @Override
    public int compareTo(Object another) {
        // Any argument that is not a LyricLine throws ClassCastException.
        LyricLine other = (LyricLine) another;

        if (time < other.time) {
            return -1;
        } else if (time > other.time) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * override for compare.
     */
    @Override
    public boolean equals(Object object) {
        // Identity equality, so two lines with the same time compare as 0 yet are not equal.
        return super.equals(object);
    }

    /**
     * override for compare. a.equal(b), hashCode of a and b must be the same.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        // Example: time 62500 and text "hi" give "[62500]hi".
        return String.format("[%s]%s", time, text);
    }
}
