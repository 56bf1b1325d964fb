// Part of the local stand-in for the member-portal backend API (R.string.host): PNG images it
// serves, the seed's banners and photos and the QR codes of tickets and IBP IDs.
package stubs.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

final class Images {

    private Images() {
    }

    /** A plain image whose colours follow the name, for seed banners, thumbnails and photos. */
    static byte[] placeholder(String name, int w, int h) {
        int hash = name.hashCode();
        int c1 = 0x203040 + (hash & 0x3f3f3f);
        int c2 = 0x0b3d6e ^ ((hash >>> 8) & 0x1f1f1f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, ((x / 40 + y / 40) % 2 == 0) ? c1 : c2);
            }
        }
        return png(img);
    }

    /** A QR code (byte mode, error correction level L) of the text, 8 pixels a module. */
    static byte[] qr(String text) {
        boolean[][] m = QrCode.encode(text.getBytes(StandardCharsets.UTF_8));
        int scale = 8;
        int quiet = 4;
        int size = (m.length + quiet * 2) * scale;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int mx = x / scale - quiet;
                int my = y / scale - quiet;
                boolean dark = mx >= 0 && my >= 0 && mx < m.length && my < m.length && m[my][mx];
                img.setRGB(x, y, dark ? 0x000000 : 0xffffff);
            }
        }
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** QR Code model 2, versions 1 to 10, level L, mask 0. */
    static final class QrCode {
        // per version: total codewords, EC codewords per block, blocks, data codewords of a short block
        private static final int[][] L = {
                {}, {26, 7, 1, 19}, {44, 10, 1, 34}, {70, 15, 1, 55}, {100, 20, 1, 80}, {134, 26, 1, 108},
                {172, 18, 2, 68}, {196, 20, 2, 78}, {242, 24, 2, 97}, {292, 30, 2, 116}, {346, 18, 4, 68}};
        private static final int[][] ALIGN = {
                {}, {}, {6, 18}, {6, 22}, {6, 26}, {6, 30}, {6, 34}, {6, 22, 38}, {6, 24, 42}, {6, 26, 46}, {6, 28, 50}};

        private final int version;
        private final int size;
        private final boolean[][] modules;
        private final boolean[][] function;

        private QrCode(int version) {
            this.version = version;
            this.size = version * 4 + 17;
            this.modules = new boolean[size][size];
            this.function = new boolean[size][size];
        }

        /**
         * Unlike a full QR Code encoder, which may use versions up to 40, several segment modes,
         * four error-correction levels and whichever of the eight masks scores the lowest penalty,
         * this one always writes the text as one byte-mode segment at level L with mask 0. It
         * throws once the text needs more than version 10.
         */
        static boolean[][] encode(byte[] data) {
            int version = 1;
            while (true) {
                int dataCodewords = dataCodewords(version);
                int bits = 4 + (version <= 9 ? 8 : 16) + data.length * 8;
                if (bits <= dataCodewords * 8) break;
                if (++version > 10) throw new IllegalArgumentException("Text too long for a QR code here.");
            }
            QrCode q = new QrCode(version);
            q.drawFunctionPatterns();
            q.drawCodewords(q.interleave(q.dataBytes(data)));
            q.applyMask0();
            q.drawFormatBits();
            return q.modules;
        }

        static int dataCodewords(int v) {
            int[] t = L[v];
            return t[0] - t[1] * t[2];
        }

        private byte[] dataBytes(byte[] data) {
            int capacity = dataCodewords(version);
            BitBuffer bb = new BitBuffer();
            bb.append(4, 4);
            bb.append(data.length, version <= 9 ? 8 : 16);
            for (byte b : data) bb.append(b & 0xff, 8);
            bb.append(0, Math.min(4, capacity * 8 - bb.length));
            bb.append(0, (8 - bb.length % 8) % 8);
            for (int pad = 0xEC; bb.length < capacity * 8; pad ^= 0xEC ^ 0x11) bb.append(pad, 8);
            return bb.bytes();
        }

        private byte[] interleave(byte[] data) {
            int[] t = L[version];
            int total = t[0];
            int ecLen = t[1];
            int blocks = t[2];
            int shortBlocks = blocks - (total % blocks);
            int shortLen = total / blocks;
            byte[] divisor = rsDivisor(ecLen);
            byte[][] out = new byte[blocks][];
            for (int i = 0, k = 0; i < blocks; i++) {
                int dataLen = shortLen - ecLen + (i < shortBlocks ? 0 : 1);
                byte[] dat = new byte[dataLen];
                System.arraycopy(data, k, dat, 0, dataLen);
                k += dataLen;
                byte[] ec = rsRemainder(dat, divisor);
                byte[] block = new byte[shortLen + 1];
                System.arraycopy(dat, 0, block, 0, dataLen);
                System.arraycopy(ec, 0, block, block.length - ecLen, ecLen);
                out[i] = block;
            }
            byte[] result = new byte[total];
            int pos = 0;
            for (int i = 0; i < out[0].length; i++) {
                for (int j = 0; j < out.length; j++) {
                    // the short blocks have no codeword at the data length of the long blocks
                    if (i != shortLen - ecLen || j >= shortBlocks) result[pos++] = out[j][i];
                }
            }
            return result;
        }

        private void set(int x, int y, boolean dark) {
            modules[y][x] = dark;
            function[y][x] = true;
        }

        private void drawFunctionPatterns() {
            for (int i = 0; i < size; i++) {
                set(6, i, i % 2 == 0);
                set(i, 6, i % 2 == 0);
            }
            finder(3, 3);
            finder(size - 4, 3);
            finder(3, size - 4);
            int[] pos = ALIGN[version];
            for (int i = 0; i < pos.length; i++) {
                for (int j = 0; j < pos.length; j++) {
                    boolean corner = i == 0 && j == 0 || i == 0 && j == pos.length - 1 || i == pos.length - 1 && j == 0;
                    if (!corner) alignment(pos[i], pos[j]);
                }
            }
            drawFormatBits();
            if (version >= 7) {
                int rem = version;
                for (int i = 0; i < 12; i++) rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
                int bits = version << 12 | rem;
                for (int i = 0; i < 18; i++) {
                    boolean bit = ((bits >>> i) & 1) != 0;
                    int a = size - 11 + i % 3;
                    int b = i / 3;
                    set(a, b, bit);
                    set(b, a, bit);
                }
            }
        }

        private void finder(int x, int y) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dx = -4; dx <= 4; dx++) {
                    int dist = Math.max(Math.abs(dx), Math.abs(dy));
                    int xx = x + dx;
                    int yy = y + dy;
                    if (xx >= 0 && xx < size && yy >= 0 && yy < size) set(xx, yy, dist != 2 && dist != 4);
                }
            }
        }

        private void alignment(int x, int y) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) set(x + dx, y + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
            }
        }

        private void drawFormatBits() {
            int data = 1 << 3; // level L, mask 0
            int rem = data;
            for (int i = 0; i < 10; i++) rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
            int bits = (data << 10 | rem) ^ 0x5412;
            for (int i = 0; i <= 5; i++) set(8, i, bit(bits, i));
            set(8, 7, bit(bits, 6));
            set(8, 8, bit(bits, 7));
            set(7, 8, bit(bits, 8));
            for (int i = 9; i < 15; i++) set(14 - i, 8, bit(bits, i));
            for (int i = 0; i < 8; i++) set(size - 1 - i, 8, bit(bits, i));
            for (int i = 8; i < 15; i++) set(8, size - 15 + i, bit(bits, i));
            set(8, size - 8, true);
        }

        private static boolean bit(int x, int i) {
            return ((x >>> i) & 1) != 0;
        }

        private void drawCodewords(byte[] data) {
            int i = 0;
            for (int right = size - 1; right >= 1; right -= 2) {
                if (right == 6) right = 5;
                for (int vert = 0; vert < size; vert++) {
                    for (int j = 0; j < 2; j++) {
                        int x = right - j;
                        boolean upward = ((right + 1) & 2) == 0;
                        int y = upward ? size - 1 - vert : vert;
                        if (!function[y][x] && i < data.length * 8) {
                            modules[y][x] = bit(data[i >>> 3], 7 - (i & 7));
                            i++;
                        }
                    }
                }
            }
        }

        private void applyMask0() {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (!function[y][x] && (x + y) % 2 == 0) modules[y][x] = !modules[y][x];
                }
            }
        }

        private static byte[] rsDivisor(int degree) {
            byte[] result = new byte[degree];
            result[degree - 1] = 1;
            int root = 1;
            for (int i = 0; i < degree; i++) {
                for (int j = 0; j < result.length; j++) {
                    result[j] = (byte) mul(result[j] & 0xff, root);
                    if (j + 1 < result.length) result[j] ^= result[j + 1];
                }
                root = mul(root, 0x02);
            }
            return result;
        }

        private static byte[] rsRemainder(byte[] data, byte[] divisor) {
            byte[] result = new byte[divisor.length];
            for (byte b : data) {
                int factor = (b ^ result[0]) & 0xff;
                System.arraycopy(result, 1, result, 0, result.length - 1);
                result[result.length - 1] = 0;
                for (int i = 0; i < result.length; i++) result[i] ^= (byte) mul(divisor[i] & 0xff, factor);
            }
            return result;
        }

        private static int mul(int x, int y) {
            int z = 0;
            for (int i = 7; i >= 0; i--) {
                z = (z << 1) ^ ((z >>> 7) * 0x11D);
                z ^= ((y >>> i) & 1) * x;
            }
            return z;
        }

        private static final class BitBuffer {
            int length;
            private final java.util.BitSet bits = new java.util.BitSet();

            void append(int value, int n) {
                for (int i = n - 1; i >= 0; i--, length++) bits.set(length, ((value >>> i) & 1) != 0);
            }

            byte[] bytes() {
                byte[] out = new byte[length / 8];
                for (int i = 0; i < length; i++) if (bits.get(i)) out[i >>> 3] |= (byte) (0x80 >>> (i & 7));
                return out;
            }
        }
    }
}
