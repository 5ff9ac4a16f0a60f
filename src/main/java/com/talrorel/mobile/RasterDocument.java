package com.talrorel.mobile;

import java.nio.charset.StandardCharsets;

/**
 * Star raster mode document: the commands that enter raster mode with its settings and that
 * leave it. Numeric parameters are sent as ASCII digits ended by NUL.
 */
public class RasterDocument {
    /** Print quality, ESC * r Q n NUL. */
    public enum RasSpeed {
        Medium(1);
        final int n;
        RasSpeed(int n) { this.n = n; }
    }

    /** Action at page end (ESC * r F n NUL) or at end of document (ESC * r E n NUL). */
    public enum RasPageEndMode {
        None(1), FeedAndFullCut(9);
        final int n;
        RasPageEndMode(int n) { this.n = n; }
    }

    /** Top margin, ESC * r T n NUL. */
    public enum RasTopMargin {
        Standard(0);
        final int n;
        RasTopMargin(int n) { this.n = n; }
    }

    private final String begin;

    /** pageLength 0 prints continuously; the margins are in the printer's units. */
    public RasterDocument(RasSpeed speed, RasPageEndMode pageEndMode, RasPageEndMode endOfDocumentMode,
            RasTopMargin topMargin, int pageLength, int leftMargin, int rightMargin) {
        begin = "\u001b*rA" + param("Q", speed.n) + param("F", pageEndMode.n)
                + param("E", endOfDocumentMode.n) + param("T", topMargin.n) + param("P", pageLength)
                + param("ml", leftMargin) + param("mr", rightMargin);
    }

    static String param(String command, int n) {
        return "\u001b*r" + command + n + "\0";
    }

    static byte[] ascii(String commands) {
        return commands.getBytes(StandardCharsets.US_ASCII);
    }

    public byte[] BeginDocumentCommandData() {
        return ascii(begin);
    }

    /** Leaving raster mode carries out the end-of-document action. */
    public byte[] EndDocumentCommandData() {
        return ascii("\u001b*rB");
    }
}
