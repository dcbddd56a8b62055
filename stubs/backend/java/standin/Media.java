// Backend stand-in (not part of the app): makes the stored files' content in code (no fetching): placeholder
// PNG images, a one-page PDF, a minimal MP4 container; and the content type of a path.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Produces placeholder bytes for any stored path instead of real content: make picks by kind,
 * giving a flat 160x90 PNG whose colour comes from the path's hash, a PDF that only prints the
 * sanitized name, an MP4 with no track, or else the path's own UTF-8 bytes. type picks a content
 * type from the file extension alone.
 */
final class Media {
    private Media() {
    }

    static byte[] make(String kind, String path) {
        switch (kind) {
            case "png": {
                int w = 160, h = 90, rgb = 0x404040 | (path.hashCode() & 0x7f7f7f);
                int[] px = new int[w * h];
                java.util.Arrays.fill(px, rgb);
                return png(px, w, h);
            }
            case "pdf":
                return pdf(path);
            case "mp4":
                // The path is ignored here, so every video gets the same one-second container with
                // no track.
                return mp4();
            default:
                return path.getBytes(StandardCharsets.UTF_8);
        }
    }

    static String type(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (p.endsWith(".html")) return "text/html;charset=UTF-8";
        return "application/octet-stream";
    }

    /** An RGB image (pixels 0xRRGGBB, row by row) as PNG. */
    static byte[] png(int[] px, int w, int h) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = px[y * w + x];
                        z.write(c >> 16);
                        z.write(c >> 8);
                        z.write(c);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A one-page PDF showing the file's name. */
    static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 72 720 Td (" + title.replaceAll("[^A-Za-z0-9._/ -]", "_") + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder s = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = s.length();
            s.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = s.length();
        s.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) s.append(String.format("%010d 00000 n \n", o));
        s.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return s.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** An MP4 container (ftyp + moov with a 1 s movie header, no tracks). */
    static byte[] mp4() {
        try {
            ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(mvhd);
            d.writeInt(0);                       // version, flags
            d.writeInt(0);                       // creation time
            d.writeInt(0);                       // modification time
            d.writeInt(1000);                    // time scale
            d.writeInt(1000);                    // duration: 1 s
            d.writeInt(0x00010000);              // rate 1.0
            d.writeShort(0x0100);                // volume 1.0
            d.write(new byte[10]);               // reserved
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) d.writeInt(m);
            d.write(new byte[24]);               // pre-defined
            d.writeInt(1);                       // next track id
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            box(out, "ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1));
            ByteArrayOutputStream moov = new ByteArrayOutputStream();
            box(moov, "mvhd", mvhd.toByteArray());
            box(out, "moov", moov.toByteArray());
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(8 + data.length);
        d.write(type.getBytes(StandardCharsets.ISO_8859_1));
        d.write(data);
    }
}
