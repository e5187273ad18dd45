/*
 * Stand-in for the two outside image services that RandomImage calls, so the library runs on a
 * machine without internet: the random-picture service (GET /<width>/<height>) and the wallpaper
 * site (its random page GET /random/, thumbnails GET /lg/<dir>/<id>.jpg and full-size pictures
 * GET /full/<dir>/wallhaven-<id>.jpg). Every picture is drawn anew for each request.
 * Written with the JDK alone. Run: java stubs/ImageServiceStub.java [port], then point the library
 * at it with the system properties picsum.url, wallhaven.url, wallhaven.thumbnail.url and
 * wallhaven.full.url (see the README). The tests start it themselves.
 */
package stubs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ImageServiceStub {
    // The wallpaper the library falls back to; the server knows it without listing it.
    public static final String DEFAULT_THUMBNAIL_ID = "968d2x";
    private static final int WALLPAPERS_PER_PAGE = 24;
    private static final int FULL_SIZE_FACTOR = 4;
    // The smallest six-character id in base 36.
    private static final long ID_FIRST = 36L * 36 * 36 * 36 * 36;
    private static final Pattern PICTURE = Pattern.compile("/([1-9]\\d{0,3})/([1-9]\\d{0,3})");
    private static final Pattern THUMBNAIL = Pattern.compile("/lg/(\\w\\w)/(\\w+)\\.jpg");
    private static final Pattern FULL_SIZE = Pattern.compile("/full/(\\w\\w)/wallhaven-(\\w+)\\.jpg");

    private final HttpServer server;
    // Every wallpaper id a page has listed, with its thumbnail size.
    private final Map<String, Dimension> listed = new ConcurrentHashMap<>();

    public ImageServiceStub(int port) throws IOException {
        listed.put(DEFAULT_THUMBNAIL_ID, new Dimension(300, 200));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ImageServiceStub stub = new ImageServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Image service stand-in at " + stub.address());
    }

    // This server's own address, ending in '/'.
    public String address() {
        return "http://" + server.getAddress().getHostString() + ':' + server.getAddress().getPort() + '/';
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher matcher;
        if ((matcher = PICTURE.matcher(path)).matches()) {
            send(exchange, "image/jpeg", picture(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))));
        } else if (path.equals("/random/")) {
            send(exchange, "text/html; charset=utf-8", randomPage().getBytes(StandardCharsets.UTF_8));
        } else if ((matcher = THUMBNAIL.matcher(path)).matches() && isListed(matcher)) {
            Dimension size = listed.get(matcher.group(2));
            send(exchange, "image/jpeg", picture(size.width, size.height));
        } else if ((matcher = FULL_SIZE.matcher(path)).matches() && isListed(matcher)) {
            Dimension size = listed.get(matcher.group(2));
            // A full-size picture is always four times its thumbnail on each side, so 300 by 200
            // gives 1200 by 800.
            send(exchange, "image/jpeg", picture(size.width * FULL_SIZE_FACTOR, size.height * FULL_SIZE_FACTOR));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    // The folder of a wallpaper is the first two characters of its id.
    private boolean isListed(Matcher matcher) {
        String id = matcher.group(2);
        return listed.containsKey(id) && id.startsWith(matcher.group(1));
    }

    private String randomPage() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body><section><ul>\n");
        for (int i = 0; i < WALLPAPERS_PER_PAGE; i++) {
            String id = Long.toString(random.nextLong(ID_FIRST, ID_FIRST * 36), 36);
            Dimension size = new Dimension(300, random.nextInt(150, 301));
            listed.put(id, size);
            page.append("<li><figure class=\"thumb\" data-wallpaper-id=\"").append(id)
                .append("\" style=\"width:").append(size.width).append("px;height:").append(size.height).append("px\">")
                .append("<img alt=\"wallpaper\" src=\"\" data-src=\"").append(address()).append("lg/")
                .append(id, 0, 2).append('/').append(id).append(".jpg\"></figure></li>\n");
        }
        return page.append("</ul></section></body></html>\n").toString();
    }

    // A vertical gradient between two random colours.
    private static byte[] picture(int width, int height) throws IOException {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setPaint(new GradientPaint(0, 0, new Color(random.nextInt(0x1000000)),
                0, height, new Color(random.nextInt(0x1000000))));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
