/*
 * Parses an LRC-style lyric file into a LyricContainer. parseFile first opens the file to pick a
 * charset, from a byte order mark in its first four bytes or else from the Mozilla chardet
 * detector with a fallback based on those bytes. It then reopens the file and feeds each text line
 * to parseLine. A line's bracketed prefix either yields one LyricLine per timestamp, with the time
 * in milliseconds, or a tag value stored through putParam. setContainer must be called before
 * parseFile, and each parse clears the container first.
 */
package ralneRia.lockscreen;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

import ralneRia.compat.Logger2;
import ralneRia.util.TextBuilder;
import ralneRia.util2.ColorParser;

public class LyricParser {


    /**
     * Static, so all instances share one array; parseFile fills it with the current file's first
     * bytes before detectEncoding reads it.
     */
    private static byte[] headBytes;

    private LyricContainer container = null;
    /**
     * Written by the detector's Notify callback during detectEncoding.
     */
    private String charset;

    /**
     * Receives the stream after parseFile has already read up to four bytes from it, so detection
     * starts after them. Returns null when an IOException occurs before a charset is set.
     */
    private String detectEncoding(InputStream in) {
        // language hint passed to the charset detector
        nsDetector det = new nsDetector(2);
        // Reset so that a charset left over from an earlier file does not survive a detection that
        // reports nothing.
        charset = null;
        det.Init(new nsICharsetDetectionObserver() {
            @Override
            public void Notify(String charsetName) {
                charset = charsetName;
            }
        });

        try {
            BufferedInputStream imp = new BufferedInputStream(in);

            int available = in.available();
            byte[] buf = new byte[1024];
            int len = 0;
            int consumed = 0;
            boolean done = false;
            do {
                // Reads at most the bytes available at the start, in 1024-byte chunks. consumed counts
                // the bytes consumed; the loop ends when a read returns 0 or less or the detector
                // is done.
                len = imp.read(buf, 0, Math.min(1024, available - consumed));
                if (len > 0) {
                    consumed += len;
                }
                if (!done) {
                    done = det.DoIt(buf, len, false);
                }
            } while (len > 0 && !done);
            // If the detector reports no charset, the returned charset depends only on the first
            // three bytes: "[00" gives UTF-8, anything else GBK.
            det.DataEnd();

            if (charset == null) {
                // 默认认为是GBK编码
                if (headBytes[0] == '[' && headBytes[1] == '0' && headBytes[2] == '0') {
                    charset = "UTF-8";
                } else
                    charset = "GBK";
            }
        } catch (FileNotFoundException e) {
            Log.e("LyricParser", TextBuilder.create("getFileEncoding FileNotFoundException e : ").append(e.getMessage()).toString());
        } catch (IOException e) {
            Log.e("LyricParser", TextBuilder.create("getFileEncoding IOException e : ").append(e.getMessage()).toString());
        }

        return charset;
    }

    // Parses a line such as "[00:12.00]text" or a tag line:
    // [ti:]title
    // [ar:]author
    // [al:]album
    // [by:]by
    // [offset:]offset
    // Returns true if the line was recognized.
    private boolean parseLine(String line) {
        boolean parsed = false;
        String strTimeStamp = null;
        String strText = null;

        int pos = line.lastIndexOf(']');
        if (pos != -1) {
            // Splits at the last ']', so "[00:12.00][00:30.00]la" gives the stamp
            // "[00:12.00][00:30.00]" and the text "la". A line with no ']' leaves both null, and
            // no pattern matches.
            strTimeStamp = line.substring(0, pos + 1);
            strText = line.substring(pos + 1);
        }

        // Parse time from : [00:12.00]
        parsed = parseTimes(strTimeStamp, strText, "\\[[0-9]{1,2}\\:[-]{0,1}[0-9]{1,2}\\]") || parseTimes(strTimeStamp,
                strText, "\\[[0-9]{1,2}\\:[-]{0,1}[0-9]{1,2}\\.[0-9]{1,3}\\]");
        // The whole-second pattern runs first, and because of the short-circuit, any match there
        // stops the fractional pattern. "[00:12][00:30.50]x" therefore adds only the 12000 ms
        // line. Tags are tried only when no timestamp matched.
        if (!parsed) {
            // parse tag
            if (parseTag(strTimeStamp, "\\[ar\\:", "author") || parseTag(strTimeStamp, "\\[al\\:", "album")
                    || parseTag(strTimeStamp, "\\[ti\\:", "title") || parseTag(strTimeStamp, "\\[by\\:", "by")
                    || parseTag(strTimeStamp, "\\[offset\\:", "offset")) {

                parsed = true;
            }
        }

        return parsed;
    }

    /**
     * Returns false for an empty stamp. The value is the text between the first ':' and the final
     * character, trimmed; "[ti: My Song]" stores "My Song" under "title". find() matches anywhere
     * in the stamp, not only at its start.
     */
    private boolean parseTag(String strTimeStamp, String regularExpression, String key) {
        if (TextUtils.isEmpty(strTimeStamp) || TextUtils.isEmpty(regularExpression) || TextUtils.isEmpty(key)) {
            return false;
        }

        Pattern pattern = Pattern.compile(regularExpression);
        Matcher matcher = pattern.matcher(strTimeStamp);

        if (matcher.find()) {
            int pos = strTimeStamp.indexOf(':');
            if (pos != -1) {
                String strValue = strTimeStamp.substring(pos + 1, strTimeStamp.length() - 1);
                container.putParam(key, strValue.trim());
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one LyricLine per matching stamp, all sharing the same text, so
     * "[00:12.00][01:05.00]la" adds lines at 12000 and 65000. Returns true if any stamp matched.
     */
    private boolean parseTimes(String strTime, String strText, String regularExpression) {
        if (strTime == null || strText == null) {
            return false;
        }
        boolean parsed = false;
        Pattern pattern = Pattern.compile(regularExpression);
        Matcher matcher = pattern.matcher(strTime);

        while (matcher.find()) {
            parsed = true;
            String strEach = matcher.group();
            if (strEach != null) {
                int nTimeSeconds = parseTimeStamp(strEach);
                // add the line.
                LyricLine line = new LyricLine(nTimeSeconds, strText);
                container.add(line);
            }
        }
        return parsed;
    }

    /**
     * Returns true once every line has been read, even if none parsed. It returns false when the
     * path is null, the file is missing or empty, the container is unset, or reading fails.
     */
    public boolean parseFile(final String path) {
        String charSet = null;
        FileInputStream fin = null;
        DataInputStream dis = null;
        try {
            Logger2.getInstance().debug("LyricParser", "parseFileCharSet lyricPath = " + path);
            if (path != null) {
                File file = new File(path);
                if(file.exists()) {
                    fin = new FileInputStream(file);
                    dis = new DataInputStream(fin);
                    int length = -1;
                    headBytes = new byte[4];
                    // read may return fewer than four bytes; the unread slots keep their initial
                    // zeros.
                    if ((length = dis.read(headBytes, 0, 4)) > 0) {
                        // The bytes are signed, so -1 is 0xFF, -2 is 0xFE, and -17, -69, -65 are
                        // the UTF-8 mark EF BB BF. UTF-32LE (FF FE 00) is tested before UTF-16LE
                        // (FF FE), which shares its first two bytes.
                        if (headBytes[0] == 0 && headBytes[1] == 0 && headBytes[2] == -2 && headBytes[3] == -1) {
                            charSet = "UTF-32BE";
                        } else if (headBytes[0] == -1 && headBytes[1] == -2 && headBytes[2] == 0) {
                            charSet = "UTF-32LE";
                        } else if (headBytes[0] == -17 && headBytes[1] == -69 && headBytes[2] == -65) {
                            charSet = "UTF-8";
                        } else if (headBytes[0] == -1 && headBytes[1] == -2) {
                            charSet = "UTF-16LE";
                        } else if (headBytes[0] == -2 && headBytes[1] == -1) {
                            charSet = "UTF-16BE";
                        } else if (headBytes[0] == 0 && headBytes[1] == 0 && headBytes[2] == -2 && headBytes[3] == -1) {
                            charSet = "UCS-4";
                        } else {
                            // DataInputStream reads straight from fin, so the detector sees the
                            // file from byte 4 onward.
                            charSet = detectEncoding(fin);
                        }
                        Logger2.getInstance().debug("LyricParser", "parseFileCharSet charSet 1 =" + charSet);
                    } else {
                        Logger2.getInstance().warn("LyricParser", "parseFileCharSet lyricPath = " + path);
                    }
                }else{
                    Log.e("LyricParser", "parseFileCharSet file is not exist, charSet =null");
                }
            } else {
                Log.e("LyricParser", "parseFileCharSet charSet 2 =null");
            }
        } catch (IOException e) {
            Log.e("LyricParser", "parseFileCharSet failed!", e);
        }finally{
            ColorParser.closeQuietly(fin);
            ColorParser.closeQuietly(dis);
        }

        Logger2.getInstance().debug("LyricParser", String.format("parseLyric() lyricPath=%s, charSet=%s", path, charSet));
        if (container == null) {
            Log.w("LyricParser", "parseLyric failed! mLyricContainer is null!");
            return false;
        }

        // Cleared before the checks below, so a failed parse leaves the container empty rather
        // than holding the previous file's lines.
        container.clear();
        if (path == null || charSet == null) {
            Log.w("LyricParser", "parseLyric() parameter is invalid!");
            return false;
        }

        FileInputStream stream = null;
        BufferedReader buffer = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                Log.w("LyricParser", "parseLyric() lyric file is not exists!");
                return false;
            }

            stream = new FileInputStream(file);
            // The mark is not skipped, but the matchers use find(), so a leading U+FEFF does not
            // stop the first stamp from matching.
            buffer = new BufferedReader(new InputStreamReader(stream, charSet));
            String newLine;

            while ((newLine = buffer.readLine()) != null) {
                // Lines that match neither a timestamp nor a tag are silently skipped.
                parseLine(newLine);
            }

            stream.close();
            buffer.close();
            return true;
        } catch (IOException e) {
            Log.e("LyricParser", "parseLyric() IOException!", e);
        } catch (Exception e) {
            Log.e("LyricParser", "parseLyric() Unknown Exception!", e);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (buffer != null) {
                    buffer.close();
                }
            } catch (IOException e) {
                Log.e("LyricParser", "parseLyric() close Exception!", e);
            }
        }
        return false;
    }

    // Parse time string to time value.
    // time format : [00:12.99]
    private int parseTimeStamp(String timeStamp) {
        // Fraction digits are counted as hundredths, or as milliseconds when there are three:
        // "[01:02.50]" gives 60000 + 2000 + 500 = 62500
        // ms. A '-' seconds value subtracts: "[00:-5]" gives -5000. Returns -1 if a number does
        // not parse.
        int time = -1;
        int min = 0;
        int sec = 0;
        int msec = 0;
        String strMin = null;
        String strSec = null;
        String strMsec = null;
        int pos1 = 1;
        // The stamp is assumed to start with '[' and end with ']', as the patterns in parseLine
        // guarantee; minutes lie between index 1 and the first ':'.
        int pos2 = timeStamp.indexOf(':', pos1);
        if (pos2 != -1) {
            strMin = timeStamp.substring(1, pos2);
            pos1 = pos2 + 1;
        }
        pos2 = timeStamp.indexOf('.', pos1);
        if (pos2 != -1) {
            strSec = timeStamp.substring(pos1, pos2);
            pos1 = pos2 + 1;
            pos2 = timeStamp.length() - 1;
            if (pos2 != -1) {
                strMsec = timeStamp.substring(pos1, pos2);
            }
        } else {
            strSec = timeStamp.substring(pos1, timeStamp.length() - 1);
        }

        try {
            int total = 0;
            if (strMin != null) {
                min = Integer.parseInt(strMin);
                total = min * 60 * 1000;
            }
            if (strSec != null) {
                sec = Integer.parseInt(strSec);
                total += sec * 1000;
            }
            if (strMsec != null) {
                msec = Integer.parseInt(strMsec);
                // Example: "[01:02.5]" gives a fraction of 5 × 10 = 50 ms, for a total of 62050.
                total += strMsec.length() == 3 ? msec : msec * 10;
            }
            time = total;
        } catch (NumberFormatException e) {
            Log.e("LyricParser", "parseTimeStamp() failed!", e);
        }
        return time;

    }

    /**
     * Must be called before parseFile; otherwise parseFile returns false without reading any
     * lines.
     */
    public void setContainer(LyricContainer container) {
        this.container = container;
    }
}
