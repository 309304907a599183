/*
 * Part of the local replacement of the app's back-end: makes the bytes of the media files it hosts
 * (videos, audio, PDF documents, images, subtitles, web pages), chosen by the file name's extension. PDF, PNG,
 * JPEG, WAV, MP3 and WebVTT are real files; MP4/M4A hold a readable AAC track (duration, seeking)
 * whose frames are filler, enough for the app to download, store and play them through.
 */
package com.brideno.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

final class MediaFiles {

    private MediaFiles() {
    }

    static String contentType(String name) {
        switch (extension(name)) {
            case "mp4":
            case "m4v":
                return "video/mp4";
            case "m4a":
                return "audio/mp4";
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/wav";
            case "pdf":
                return "application/pdf";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "vtt":
                return "text/vtt";
            case "html":
                return "text/html; charset=utf-8";
            default:
                return "application/octet-stream";
        }
    }

    /**
     * Null for an extension that is not served.
     */
    static byte[] bytes(String name) throws IOException {
        switch (extension(name)) {
            case "mp4":
            case "m4v":
                return isoMedia("isom", 24 + 8 + 64 * 1024, 10);
            case "m4a":
                return isoMedia("M4A ", 24 + 8 + 16 * 1024, 2);
            case "mp3":
                return mp3();
            case "wav":
                return wav();
            case "pdf":
                return pdf(name);
            case "png":
                return image(name, "png");
            case "jpg":
            case "jpeg":
                return image(name, "jpg");
            case "vtt":
                return ("WEBVTT\n\n00:00:00.000 --> 00:00:02.000\n" + name + "\n").getBytes(StandardCharsets.UTF_8);
            case "html":
                String title = name.substring(0, name.length() - 5).replaceAll("[^A-Za-z0-9 _-]", "");
                return ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            default:
                return null;
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /**
     * A playable-by-parsing MP4 of the given total size: ftyp, a moov describing one AAC track
     * (44.1 kHz stereo, constant-size frames of 1024 samples) lasting the given seconds, and the
     * mdat holding those frames (not decodable sound; players read the duration and can seek).
     */
    private static byte[] isoMedia(String brand, int total, int seconds) {
        int frames = seconds * 44100 / 1024 + 1;
        int header = 572; // ftyp 24 + moov 540 + mdat header 8
        int frameSize = (total - header) / frames;
        ByteBuffer b = ByteBuffer.allocate(total).order(ByteOrder.BIG_ENDIAN);
        b.putInt(24).put(ascii("ftyp")).put(ascii(brand)).putInt(0).put(ascii("isom")).put(ascii("mp41"));
        long ms = frames * 1024L * 1000 / 44100;
        box(b, 540, "moov");
        box(b, 108, "mvhd").putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) ms).putInt(0x10000).putShort((short) 0x100);
        b.put(new byte[10]);
        matrix(b);
        b.put(new byte[24]).putInt(2);
        box(b, 424, "trak");
        box(b, 92, "tkhd").putInt(7).putInt(0).putInt(0).putInt(1).putInt(0).putInt((int) ms).put(new byte[8])
                .putShort((short) 0).putShort((short) 0).putShort((short) 0x100).putShort((short) 0);
        matrix(b);
        b.putInt(0).putInt(0);
        box(b, 324, "mdia");
        box(b, 32, "mdhd").putInt(0).putInt(0).putInt(0).putInt(44100).putInt(frames * 1024).putShort((short) 0x55c4).putShort((short) 0);
        box(b, 33, "hdlr").putInt(0).putInt(0).put(ascii("soun")).put(new byte[13]);
        box(b, 251, "minf");
        box(b, 16, "smhd").putInt(0).putInt(0);
        box(b, 36, "dinf");
        box(b, 28, "dref").putInt(0).putInt(1);
        box(b, 12, "url ").putInt(1);
        box(b, 191, "stbl");
        box(b, 91, "stsd").putInt(0).putInt(1);
        box(b, 75, "mp4a").put(new byte[6]).putShort((short) 1).put(new byte[8]).putShort((short) 2).putShort((short) 16)
                .putInt(0).putInt(44100 << 16);
        // esds: ES descriptor > decoder config (AAC, object type 0x40) > AudioSpecificConfig (LC, 44.1 kHz, stereo)
        box(b, 39, "esds").putInt(0).put(new byte[]{3, 25, 0, 0, 0, 4, 17, 0x40, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                5, 2, 0x12, 0x10, 6, 1, 2});
        box(b, 24, "stts").putInt(0).putInt(1).putInt(frames).putInt(1024);
        box(b, 28, "stsc").putInt(0).putInt(1).putInt(1).putInt(frames).putInt(1);
        box(b, 20, "stsz").putInt(0).putInt(frameSize).putInt(frames);
        box(b, 20, "stco").putInt(0).putInt(1).putInt(header);
        box(b, total - header + 8, "mdat");
        for (int i = header; i < total; i++) {
            b.put((byte) i);
        }
        return b.array();
    }

    private static ByteBuffer box(ByteBuffer b, int size, String type) {
        return b.putInt(size).put(ascii(type));
    }

    private static void matrix(ByteBuffer b) {
        b.putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x40000000);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** 200 silent MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, mono (about 5 s). */
    private static byte[] mp3() {
        int frame = 417;
        byte[] out = new byte[200 * frame];
        for (int i = 0; i < out.length; i += frame) {
            out[i] = (byte) 0xFF;
            out[i + 1] = (byte) 0xFB;
            out[i + 2] = (byte) 0x90;
            out[i + 3] = (byte) 0xC0;
        }
        return out;
    }

    /** One second of 16-bit mono PCM silence at 8 kHz. */
    private static byte[] wav() {
        int data = 16000;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        return b.array();
    }

    /** One-page PDF showing the file name, with a correct cross-reference table. */
    private static byte[] pdf(String name) {
        String text = name.replaceAll("[^ -~]|[()\\\\]", "");
        String content = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** 160x90 image in a colour taken from the name. */
    private static byte[] image(String name, String format) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
