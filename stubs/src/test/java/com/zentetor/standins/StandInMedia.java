package com.zentetor.standins;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Media the stand-ins serve: a picture (a JPEG of one colour per path) or a video file (the
 * header of an MP4 file, full HD, named by the path).
 */
public class StandInMedia {

    public static byte[] bytesOf(String path) {
        if (path.endsWith(".jpg")) {
            return jpeg(new Color(path.hashCode() & 0xFFFFFF));
        }
        return mp4(path, 1920, 1080);
    }

    /**
     * An MP4 file: its type, one track of the given picture size, and 2 KB of media data that
     * end with the path it was made for.
     */
    public static byte[] mp4(String path, int width, int height) {
        ByteBuffer header = ByteBuffer.allocate(132);
        header.putInt(24).put(ascii("ftypisom")).putInt(0x200).put(ascii("isommp41"));
        header.putInt(108).put(ascii("moov")).putInt(100).put(ascii("trak"));
        header.putInt(92).put(ascii("tkhd")).putInt(3).putInt(0).putInt(0).putInt(1).putInt(0).putInt(0).putLong(0).putLong(0);
        header.putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x40000000);
        header.putInt(width << 16).putInt(height << 16);
        byte[] name = path.getBytes(StandardCharsets.UTF_8);
        ByteBuffer media = ByteBuffer.allocate(2048);
        media.putInt(2048).put(ascii("mdat"));
        media.position(2048 - Math.min(name.length, 2040));
        media.put(name, 0, Math.min(name.length, 2040));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.array(), 0, 132);
        out.write(media.array(), 0, 2048);
        return out.toByteArray();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] jpeg(Color color) {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 64, 36);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
