/*
 * Parses LRC text once, in the constructor, into timed lines sorted by time plus a parallel list
 * of their texts, so an index from locate picks the same line in getLines. locate walks the sorted
 * times to place a play position between two lines.
 */
package com.melnodex.child.story.lyric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lyrics parsed from LRC text: lines "[mm:ss.xx]text", a line may carry several time tags.
 * Lines without a time tag ([ti:...] and the like) are skipped. Lines are sorted by time.
 */
public class LyricsSource {

    /**
     * Groups: minutes, seconds and optional fraction digits, each of any length.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:\\.(\\d+))?\\]");

    private static class Line {
        final long time;
        final String text;

        Line(long time, String text) {
            this.time = time;
            this.text = text;
        }
    }

    private final List<Line> timedLines = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();

    public LyricsSource(String lrc) {
        for (String raw : lrc.split("\r?\n")) {
            Matcher m = TIME_TAG.matcher(raw);
            List<Long> times = new ArrayList<>();
            int end = 0;
            // Only tags at the very start of the line, back to back, are read; a tag after the
            // text stays in the text. "[00:01.00][00:05.50]Hi" gives times 1000 and 5500, and the
            // text Hi twice.
            while (m.find(end) && m.start() == end) {
                // The fraction is read as milliseconds: ".5" is 500, ".45" 450, ".456" 456.
                String fraction = m.group(3) == null ? "0" : m.group(3);
                // Digits past the third are dropped: .4567 reads as 456.
                times.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000
                        + Long.parseLong((fraction + "00").substring(0, 3)));
                end = m.end();
            }
            String text = raw.substring(end).trim();
            for (Long time : times) {
                timedLines.add(new Line(time, text));
            }
        }
        // The sort is stable, so lines with the same time keep their order in the file.
        Collections.sort(timedLines, new Comparator<Line>() {
            @Override
            public int compare(Line a, Line b) {
                return Long.compare(a.time, b.time);
            }
        });
        for (Line line : timedLines) {
            lines.add(line.text);
        }
    }

    public List<String> getLines() {
        return lines;
    }

    /**
     * Fills out with the line playing at ms (-1 before the first line) and the percent of the way
     * to the next line (100 on the last line). Returns false, leaving out as it is, when there are
     * no lines.
     */
    public boolean locate(long ms, LyricsDefine.LyricsPosition out) {
        if (timedLines.isEmpty()) {
            return false;
        }
        int index = -1;
        // index ends at the last line whose time is at most ms. The next line's time is therefore
        // always above ms, and the division below never divides by zero.
        while (index + 1 < timedLines.size() && timedLines.get(index + 1).time <= ms) {
            index++;
        }
        out.index = index;
        if (index == -1) {
            out.percent = 0;
        } else if (index == timedLines.size() - 1) {
            out.percent = 100;
        } else {
            long start = timedLines.get(index).time;
            // Example: lines at 1000 and 3000 ms and ms 1500 give 500 * 100 / 2000 = 25.
            out.percent = (int) ((ms - start) * 100 / (timedLines.get(index + 1).time - start));
        }
        return true;
    }
}
