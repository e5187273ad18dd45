/*
 * Tests RandomImage against the ImageServiceStub service: random pictures of screen size or a
 * given size, background loading into lists, turning many kinds of object into an Image, node
 * snapshots, BufferedImage resizing, and the WallHavenCrawler with its wallpaper objects. The
 * service's picture sizes follow the request path, so an asserted size shows which link was
 * loaded. One test starts its own HttpServer to serve crafted wallpaper pages.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RandomImageTest extends FxTestBase {

    private static void assertLoaded(Image image, double width, double height) {
        // The message is a supplier, so getException is read only when the assertion fails.
        assertFalse(image.isError(), () -> "load failed: " + image.getException());
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
    }

    @Test
    void randomPicturesOfScreenSizeAndOfAGivenSize() throws Exception {
        Dimension screen = DisplayInfo.getMonitorResolution();
        // With no size given, the random picture is as large as the primary screen.
        assertLoaded(RandomImage.getRandomImage(), screen.width, screen.height);
        assertLoaded(RandomImage.getRandomImage(new Dimension(120, 80), false, true, false), 120, 80);
    }

    @Test
    void backgroundLoadableAddsLoadedPictures() {
        List<Image> images = new ArrayList<>();
        // backgroundLoadable adds three Image objects at once while their pixels are still
        // loading, so the test polls until each reaches progress 1.
        RandomImage.backgroundLoadable(images, 3);
        assertEquals(3, images.size());
        waitUntil(() -> images.stream().allMatch(image -> image.getProgress() == 1), "background loads");
        images.forEach(image -> assertLoaded(image, 300, 300));
    }

    @Test
    void backgroundLoadableAddsNothingWhenTheServiceRefuses() throws Exception {
        URL working = RandomImage.RandomImageURL;
        // RandomImageURL is a shared static field, so the finally block restores it for the other
        // tests.
        RandomImage.RandomImageURL = new URL(IMAGE_SERVICE.address() + "no/such/picture");
        try {
            List<Image> images = new ArrayList<>();
            RandomImage.backgroundLoadable(images, 2);
            // Pictures whose load fails are not added, so the list stays empty.
            assertTrue(images.isEmpty());
            // Loading in the foreground retries once, then gives the failed picture.
            Image failed = assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> RandomImage.getRandomImage(new Dimension(10, 10), false, true, false));
            assertTrue(failed.isError());
        } finally {
            RandomImage.RandomImageURL = working;
        }
    }

    @Test
    void generateRandomImageURLSAddsLinksInTheBackground() {
        List<URL> links = Collections.synchronizedList(new ArrayList<>());
        assertSame(links, RandomImage.generateRandomImageURLS(links, 3));
        // The same list comes back before it is filled, so fewer than three links are there at
        // first; it is synchronized because the links arrive from another thread.
        assertTrue(links.size() < 3, "the links come after the call returns");
        waitUntil(() -> links.size() == 3, "three links");
        // Each generated link equals RandomImageURL itself.
        assertTrue(links.stream().allMatch(RandomImage.RandomImageURL::equals));
    }

    @Test
    void getImageFromObjectTakesEachKindOfSource(@TempDir Path folder) throws Exception {
        Image image = new Image(IMAGE_SERVICE.address() + "40/30");
        // An Image comes back unchanged, and an ImageView gives back the very image it holds.
        assertSame(image, RandomImage.getImageFromObject(image));
        assertSame(image, RandomImage.getImageFromObject(new ImageView(image)));

        Path file = folder.resolve("picture.png");
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
        // A Path to a PNG is loaded from disk; 7 by 5 matches the picture written just before.
        assertLoaded(RandomImage.getImageFromObject(file), 7, 5);

        String link = IMAGE_SERVICE.address() + "50/20";
        assertLoaded(RandomImage.getImageFromObject(link), 50, 20);
        assertLoaded(RandomImage.getImageFromObject(new URL(link)), 50, 20);
        assertLoaded(RandomImage.getImageFromObject(URI.create(link)), 50, 20);
        // A link given as a String, URL, URI or any other object whose text is the link loads the
        // same 50 by 20 picture.
        assertLoaded(RandomImage.getImageFromObject(new StringBuilder(link)), 50, 20);

        // Another object that fails to load gives a random picture of screen size.
        Dimension screen = DisplayInfo.getMonitorResolution();
        assertLoaded(RandomImage.getImageFromObject(new StringBuilder(IMAGE_SERVICE.address() + "missing")),
                screen.width, screen.height);
    }

    @Test
    void imageComponentSnapshotsANode() throws Exception {
        WritableImage shot = onFx(() -> {
            Rectangle rectangle = new Rectangle(30, 20, Color.RED);
            new Scene(new Group(rectangle));
            // Snapshots must run on the JavaFX thread, hence onFx.
            return RandomImage.imageComponent(rectangle);
        });
        assertLoaded(shot, 30, 20);
        // Centre pixel (15, 10) of the 30 by 20 snapshot must be the rectangle's red.
        assertEquals(Color.RED, shot.getPixelReader().getColor(15, 10));
    }

    @Test
    void resizeScalesInTheSourceType() {
        BufferedImage source = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
        // Fills all 100 × 50 = 5000 pixels with pure green; a scan width of 100 matches one row.
        source.setRGB(0, 0, 100, 50, Collections.nCopies(5000, 0x00FF00).stream().mapToInt(Integer::intValue).toArray(), 0, 100);
        BufferedImage small = RandomImage.resize(source, 20, 10);
        assertEquals(20, small.getWidth());
        assertEquals(10, small.getHeight());
        assertEquals(BufferedImage.TYPE_INT_RGB, small.getType());
        // Masking with 0xFFFFFF drops the alpha byte that getRGB adds and leaves only the colour.
        assertEquals(0x00FF00, small.getRGB(10, 5) & 0xFFFFFF);

        // A picture of a custom type, as some decoded files are, is scaled too.
        ColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), true, false,
                Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        BufferedImage custom = new BufferedImage(model, model.createCompatibleWritableRaster(100, 50), false, null);
        // resize keeps the source type, so a TYPE_CUSTOM source is a separate case, since that
        // constant cannot be passed to the BufferedImage(width, height, type) constructor.
        assertEquals(BufferedImage.TYPE_CUSTOM, custom.getType());
        assertEquals(20, RandomImage.resize(custom, 20, 10).getWidth());
    }

    @Test
    void crawlerGivesWallpapersWhoseLinksLoad() throws Exception {
        List<Object> wallpapers = RandomImage.WallHavenCrawler.getWallhavenLinks(5);
        // Asking for 5 gives at least five wallpapers, and possibly more.
        assertTrue(wallpapers.size() >= 5);
        RandomImage.WallHavenCrawler.WallHavenObject wallpaper = (RandomImage.WallHavenCrawler.WallHavenObject) wallpapers.get(0);
        Dimension size = wallpaper.sizeThumbnail;

        // The thumbnail link loads at the size recorded in sizeThumbnail.
        assertLoaded(new Image(wallpaper.getThumbnailLink().toString()), size.width, size.height);
        // Without a size, getThumbnail gives 300 by 300; with a size, that size.
        assertLoaded(wallpaper.getThumbnail(), 300, 300);
        assertLoaded(wallpaper.getThumbnail(new Dimension(60, 40)), 60, 40);
        // The full-size picture is the one listed with this thumbnail's size.
        assertLoaded(wallpaper.getOriginalImage(), size.width * 4, size.height * 4);
        assertLoaded(wallpaper.getOriginalImage(new Dimension(90, 70)), 90, 70);
        assertLoaded(RandomImage.getImageFromObject(wallpaper), 300, 300);

        Image cachedThumbnail = wallpaper.saveThumbnail();
        // saveThumbnail keeps the loaded image, so later getThumbnail calls return that same
        // object; saveOriginalImage does the same even when another size is requested.
        assertSame(cachedThumbnail, wallpaper.getThumbnail());
        Image cachedOriginal = wallpaper.saveOriginalImage();
        assertSame(cachedOriginal, wallpaper.getOriginalImage(new Dimension(10, 10)));

        Image resized = RandomImage.WallHavenCrawler.getResizedImage(new Dimension(100, 100), wallpaper.getBigimageLink());
        waitUntil(() -> resized.getProgress() == 1, "background load");
        // getResizedImage loads in the background and keeps the aspect ratio: for width 100 the
        // height is 100 × height / width, rounded, which is the same ratio for the thumbnail and
        // the four-times-larger original.
        assertLoaded(resized, 100, Math.round(100.0 * size.height / size.width));

        assertLoaded(RandomImage.WallHavenCrawler.getDefaultImage(), 300, 200);

        // An interrupted consumer thread ends.
        for (Thread consumer : Thread.getAllStackTraces().keySet()) {
            // SystemInfo.submitImmediate names its threads SystemInfo-immediate, so the consumers
            // are found by that name.
            if (consumer.getName().equals("SystemInfo-immediate")) {
                consumer.interrupt();
                // join waits at most five seconds, so a consumer that ignores the interrupt fails
                // the test instead of hanging it.
                consumer.join(5000);
                assertFalse(consumer.isAlive());
            }
        }
    }

    @Test
    void crawlerSkipsAnUnreadableWallpaperAndFailsOnAnEmptyPage() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back into address.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String address = "http://127.0.0.1:" + site.getAddress().getPort() + '/';
        // The first wallpaper's style lacks its height.
        String figure = "<figure data-wallpaper-id=\"%1$s\" style=\"%2$s\"><img data-src=\"" + address + "lg/%1$.2s/%1$s.jpg\"></figure>";
        site.createContext("/", exchange -> {
            // /mixed/ serves two figures, the first without a height; any other path serves a page
            // with no figures.
            byte[] page = (exchange.getRequestURI().getPath().equals("/mixed/")
                    ? String.format(figure, "aaaaaa", "width:300px") + String.format(figure, "bbbbbb", "width:300px;height:200px")
                    : "<html><body></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        try {
            System.setProperty("wallhaven.url", address + "mixed/");
            List<Object> wallpapers = assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> RandomImage.WallHavenCrawler.getWallhavenLinks(1));
            // The first figure is skipped, so the only wallpaper is bbbbbb.
            assertEquals(new URL(address + "lg/bb/bbbbbb.jpg"), ((RandomImage.WallHavenCrawler.WallHavenObject) wallpapers.get(0)).getThumbnailLink());
            System.setProperty("wallhaven.url", address + "empty/");
            // The page without figures makes the constructor throw IOException, and the timeout
            // requires that to happen within ten seconds.
            assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> assertThrows(IOException.class, () -> new RandomImage.WallHavenCrawler(1)));
        } finally {
            // Restores the wallhaven.url that FxTestBase set, since the property is shared by all
            // tests.
            System.setProperty("wallhaven.url", IMAGE_SERVICE.address() + "random/");
            site.stop(0);
        }
    }
}
