package ralneRia.animation;

import java.util.regex.Pattern;

import ralneRia.file.FileEntry;
import ralneRia.file.FileFilter2;

/** Accepts the entries whose whole name matches the pattern. */
public class PatternFilter implements FileFilter2 {
    private final Pattern mPattern;

    public PatternFilter(Pattern pattern) {
        mPattern = pattern;
    }

    @Override
    public boolean accept(FileEntry entry) {
        return mPattern.matcher(entry.getName()).matches();
    }
}
