// Stand-in for Minecraft's NativeImage (class_1011): a picture held as ABGR ints, read from PNG bytes.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 {
    private final int width, height;
    private final int[] abgr;

    public class_1011(int width, int height) {
        this.width = width;
        this.height = height;
        this.abgr = new int[width * height];
    }

    /** read: decodes the image; bytes that are no image throw. */
    public static class_1011 method_4309(InputStream in) throws IOException {
        // ImageIO also decodes formats such as JPEG, GIF and BMP, which the real NativeImage
        // rejects because it reads only PNG.
        BufferedImage picture = ImageIO.read(in);
        if (picture == null) throw new IOException("not a PNG image");
        class_1011 image = new class_1011(picture.getWidth(), picture.getHeight());
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = picture.getRGB(x, y);
                image.method_4305(x, y, argb & 0xFF00FF00 | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16);
            }
        }
        return image;
    }

    public int method_4307() { return width; }

    public int method_4323() { return height; }

    public int method_4315(int x, int y) { return abgr[y * width + x]; }

    public void method_4305(int x, int y, int color) { abgr[y * width + x] = color; }
}
