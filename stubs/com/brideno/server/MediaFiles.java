/*
 * Part of the local replacement of the app's back-end: makes the bytes of the media files it hosts
 * (videos, audio, PDF documents, images, subtitles, web pages), chosen by the file name's extension. PDF, PNG,
 * JPEG, WAV, MP3 and WebVTT are real files; MP4/M4A are a file-type box followed by media data,
 * enough for the app to download and store them.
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
                return isoMedia("isom", 64 * 1024);
            case "m4a":
                return isoMedia("M4A ", 16 * 1024);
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

    /** ftyp box + mdat box of the given payload size. */
    private static byte[] isoMedia(String brand, int payload) {
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + payload).order(ByteOrder.BIG_ENDIAN);
        b.putInt(24).put("ftyp".getBytes(StandardCharsets.US_ASCII)).put(brand.getBytes(StandardCharsets.US_ASCII)).putInt(0)
                .put("isom".getBytes(StandardCharsets.US_ASCII)).put("mp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + payload).put("mdat".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < payload; i++) {
            b.put((byte) i);
        }
        return b.array();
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
