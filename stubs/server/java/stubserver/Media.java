// Stand-in for the app's backend (not available here): the media files under cdnhost. Covers and
// banners are small solid-colour PNGs (colour from the path's hash); tracks are WAV files (8 kHz,
// 8-bit mono, a quiet 440 Hz tone) as long as the track's duration in catalog.json.
// Lyrics are LRC text, a line every LRC_STEP seconds through the duration.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

final class Media {

    private static final int PIC_SIZE = 96;
    private static final int SAMPLE_RATE = 8000;
    private static final int HEADER = 44;
    /** longest track served, in seconds */
    private static final int MAX_SECONDS = 600;
    private static final int LRC_STEP = 4;

    private Media() {
    }

    static byte[] png(String path) throws IOException {
        float hue = (path.hashCode() & 0xffff) / 65536f;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.9f);
        BufferedImage image = new BufferedImage(PIC_SIZE, PIC_SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < PIC_SIZE; y++) {
            for (int x = 0; x < PIC_SIZE; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Byte length of the WAV served for a track of this many seconds. */
    static int wavLength(int seconds) {
        return HEADER + Math.max(0, Math.min(seconds, MAX_SECONDS)) * SAMPLE_RATE;
    }

    static byte[] wav(int seconds) {
        int length = wavLength(seconds);
        int dataSize = length - HEADER;
        byte[] wav = new byte[length];
        putAscii(wav, 0, "RIFF");
        putInt(wav, 4, length - 8);
        putAscii(wav, 8, "WAVE");
        putAscii(wav, 12, "fmt ");
        putInt(wav, 16, 16);
        putShort(wav, 20, 1);           // PCM
        putShort(wav, 22, 1);           // mono
        putInt(wav, 24, SAMPLE_RATE);
        putInt(wav, 28, SAMPLE_RATE);   // byte rate: 1 byte per sample
        putShort(wav, 32, 1);           // block align
        putShort(wav, 34, 8);           // bits per sample
        putAscii(wav, 36, "data");
        putInt(wav, 40, dataSize);
        for (int i = 0; i < dataSize; i++) {
            // 8-bit PCM is unsigned around 128; amplitude 16 keeps it quiet
            wav[HEADER + i] = (byte) (128 + (int) Math.round(16 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE)));
        }
        return wav;
    }

    /** LRC lyrics of a track: lines "[mm:ss.00]<name> <n>" every LRC_STEP seconds. */
    static String lrc(String name, int seconds) {
        StringBuilder lrc = new StringBuilder();
        for (int s = 0; s < seconds; s += LRC_STEP) {
            lrc.append(String.format(Locale.ROOT, "[%02d:%02d.00]%s %d\n", s / 60, s % 60, name, s / LRC_STEP + 1));
        }
        return lrc.toString();
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }
}
