/*
 * Supplies JavaFX images from a random-picture web service and from wallpaper pages scraped with
 * jsoup, and turns assorted source objects into images for CustomToolTip2. URLs built once in the
 * static initializer feed getRandomImage, which generate and fastGenerate call repeatedly after a
 * single status probe to fill a caller's collection. WallHavenCrawler probes its page URL, starts
 * a consumer task, then parses pages until enough results arrive. poll pushes image and size
 * elements onto two blocking queues, and the consumer takes one of each to build a
 * WallHavenObject. Each WallHavenObject derives its thumbnail link, full-size link and size from
 * those elements and can cache the images it loads.
 */
package com.company;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RandomImage {

    /**
     * Screen-sized random image link; it stays null if building the URL fails.
     */
    public static URL randScrSizeImg;
    public static URL RandomImageURL;
    /**
     * This is declared before the static block, so it is already set when the URLs below read its
     * width and height. Its runtime type is java.awt.Dimension, which the cast in getThumbnail
     * relies on.
     */
    public static Dimension2D THUMBNAIL_TARGET_DIMENSION = new Dimension(300, 300);

    static {
        try {
            /* thumbnail size and screen size random img links */
            RandomImageURL = new URL(System.getProperty("picsum.url", "https://picsum.photos/") + (int) THUMBNAIL_TARGET_DIMENSION.getWidth() + '/' + (int) THUMBNAIL_TARGET_DIMENSION.getHeight());
            randScrSizeImg = new URL(System.getProperty("picsum.url", "https://picsum.photos/") + (int) DisplayInfo.getMonitorResolution().getWidth() + '/' + (int) DisplayInfo.getMonitorResolution().getHeight());
        } catch (MalformedURLException  e) {
            // A failure only prints a stack trace, leaving this and any later field in the block
            // null, so later uses fail instead of class loading.
            e.printStackTrace();
        }
    }

    public static WritableImage imageComponent(final Node node) {
        // Passing null lets JavaFX allocate a WritableImage sized to the node's bounds; snapshot
        // must run on the FX thread.
        return node.snapshot(new SnapshotParameters(), null);
    }

    public static BufferedImage resize(BufferedImage img, int newW, int newH) {
        // Scaling is done in the source image type; TYPE_CUSTOM (type 0), which the BufferedImage
        // constructor does not take, becomes TYPE_INT_ARGB.
        Image tmp = img.getScaledInstance(newW, newH, Image.SCALE_SMOOTH); // heavy operation
        BufferedImage dimg = new BufferedImage(newW, newH, img.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : img.getType());

        // Drawing the scaled instance into a fresh image yields a BufferedImage of exactly newW by
        // newH; dispose frees the graphics context.
        Graphics2D g2d = dimg.createGraphics();
        g2d.drawImage(tmp, 0, 0, null);
        g2d.dispose();

        return dimg;
    }

    public static javafx.scene.image.Image getRandomImage() throws URISyntaxException {
        // The background flag is false, so this blocks the calling thread until the screen-sized
        // image has arrived or failed.
        return new javafx.scene.image.Image(randScrSizeImg.toURI().toString(), false);
    }

    public static javafx.scene.image.Image getRandomImage(final Dimension2D imageDimension, final boolean preserveRatio, final boolean smooth, final boolean backgroundLoading){
        // The requested size is the decode target; with preserveRatio false the image is stretched
        // to exactly that size.
        javafx.scene.image.Image image = new javafx.scene.image.Image(RandomImageURL.toString(), imageDimension.getWidth(), imageDimension.getHeight(), preserveRatio, smooth, backgroundLoading);
        // With backgroundLoading true the load has usually not finished yet, so isError is
        // normally still false here and the retry mostly applies to synchronous loads.
        if (image.isError()){
            image.getException().printStackTrace(); // retry once after a pause
            SystemInfo.SmoothThread(1000); // wait 1 second
            // A second failure is returned as it is, so a lasting failure ends instead of retrying
            // forever.
            return new javafx.scene.image.Image(RandomImageURL.toString(), imageDimension.getWidth(), imageDimension.getHeight(), preserveRatio, smooth, backgroundLoading);
        }
        return image;
    }

    /**
     * Load random images and add them to given collection
     * @param imageCollection - image collection to add image to
     * @param num - count of images to add to the collection
     *
     */
    public static void backgroundLoadable(Collection<javafx.scene.image.Image> imageCollection, int num){
        // This blocks until num images are constructed, but with background loading each one keeps
        // downloading after it is added.
        generate(imageCollection, num, true);
    }

    public static Collection<URL> generateRandomImageURLS(Collection<URL> collection, int size){
        // Every entry is the same URL object; variety comes only from each later fetch. With size
        // 5 the worker needs about a second, because of the pause after each add.
        Runnable runnable = () -> {
            IntStream.range(0, size).forEach(index -> {
                collection.add(RandomImageURL);
                SystemInfo.SmoothThread(200); // wait 200 milliseconds between additions
            });
        };
        SystemInfo.submitToWorker(runnable);
        // The collection is returned before the worker has added anything, so the caller sees it
        // fill over time from another thread.
        return collection;
    }

    private static Collection<?> fastGenerate(Collection<? super javafx.scene.image.Image> collection, int num, boolean backgroundLoading) {
        try {
            // openConnection sends nothing; getResponseCode on the next line does, and this probe
            // is separate from the image downloads.
            HttpURLConnection urlConnection = (HttpURLConnection) RandomImageURL.openConnection();
            boolean response = urlConnection.getResponseCode() < 400;
            if (response) {
                Logger.getGlobal().log(Level.INFO, "Connection successfull to " + RandomImageURL + "\nContent: " + urlConnection.getContentType());
                ForkJoinPool myPool = new ForkJoinPool(Math.min(6, SystemInfo.CPU_CORE_COUNT()));
                // At most six threads, fewer on machines with fewer cores. Running the parallel
                // stream inside this pool's task keeps its work in this pool rather than the
                // common pool, and get blocks until every image is added.
                myPool.submit(() -> {
                    IntStream.range(0, num).parallel().forEach(i -> {
                        // Adds arrive from several threads at once, so the collection passed in
                        // must accept concurrent adds.
                        collection.add(getRandomImage(THUMBNAIL_TARGET_DIMENSION, false, true, backgroundLoading));
                    });
                }).get();
            } else {
                Logger.getGlobal().log(Level.WARNING, "Connection failed " + RandomImageURL + "\nResponse: " + urlConnection.getResponseCode() + "\nMessage: " + urlConnection.getResponseMessage());
            }
        } catch (IOException | InterruptedException | ExecutionException e) {
            e.printStackTrace();
            // This restores the interrupt flag that catching InterruptedException cleared.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
        }
        return collection;
    }

    private static Collection<?> generate(Collection<? super javafx.scene.image.Image> collection, int num, boolean backgroundLoading){
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) RandomImageURL.openConnection();
            // Any status under 400, redirects included, counts as reachable.
            boolean response = urlConnection.getResponseCode() < 400;
            if (response) {
                Logger.getGlobal().log(Level.INFO, "Fetch image connection successful to " + RandomImageURL + "\nContent: " + urlConnection.getContentType());
                // Images are fetched one at a time on the calling thread; with num 0 nothing is
                // added.
                IntStream.range(0, num)
                  .forEach(i -> collection.add(getRandomImage(THUMBNAIL_TARGET_DIMENSION, false, true, backgroundLoading)));
            }else {
                // On failure the collection is returned unchanged.
                Logger.getGlobal().log(Level.WARNING, "Fetch image connection failed " + RandomImageURL + "\nResponse: " + urlConnection.getResponseCode() + "\nMessage: " + urlConnection.getResponseMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return collection;
    }

    // converts supported image sources to an image, falling back to a random image on load error
    public static javafx.scene.image.Image getImageFromObject(Object imageObject) throws URISyntaxException {
        // The checks run in this order, so a value matching an earlier type never reaches a later
        // branch.
        if (imageObject instanceof javafx.scene.image.Image) {
            return (javafx.scene.image.Image) imageObject;
        }
        // This returns whatever the view holds, which may be null.
        if (imageObject instanceof ImageView) {
            return ((ImageView) imageObject).getImage();
        }
        if (imageObject instanceof WallHavenCrawler.WallHavenObject) {
            // The thumbnail comes from the cache if saveThumbnail ran; otherwise it is a new
            // synchronous load at the target size.
            return ((WallHavenCrawler.WallHavenObject) imageObject).getThumbnail();
        }
        if (imageObject instanceof Path) {
            // A file path becomes a file URI string, the form the Image constructor accepts.
            return new javafx.scene.image.Image(((Path) imageObject).toUri().toString());
        }
        if (imageObject instanceof String) {
            // A String is taken as a URL or a classpath resource name.
            return new javafx.scene.image.Image((String) imageObject);
        }
        if (imageObject instanceof URL) {
            // toURI throws URISyntaxException for a URL that is not a valid URI, which is why this
            // method declares it.
            return new javafx.scene.image.Image(((URL) imageObject).toURI().toString());
        }
        if (imageObject instanceof URI) {
            return new javafx.scene.image.Image(imageObject.toString());
        }
        // Any other type uses its toString as the location; a null argument fails every instanceof
        // test and throws NullPointerException here. Only this branch checks isError, replacing a
        // failed load with a screen-sized random image.
        javafx.scene.image.Image image = new javafx.scene.image.Image(imageObject.toString());
        return image.isError() ? getRandomImage() : image;
    }

    public static class WallHavenCrawler {
        /**
         * A MalformedURLException is allowed in this field initializer because every constructor
         * declares IOException, which it extends.
         */
        private URL siteBaseLink =  new URL(System.getProperty("wallhaven.url", "https://wallhaven.cc/random/"));
        private static URL DEFAULT_THUMBNAIL_LINK;

        static {
            try {
                DEFAULT_THUMBNAIL_LINK = new URL(System.getProperty("wallhaven.thumbnail.url", "https://th.wallhaven.cc/lg/96/968d2x.jpg"));
            } catch (MalformedURLException  e) {
                e.printStackTrace();
            }
        }

        /**
         * poll fills the two queues in matching order and the consumer pairs their heads, so both
         * must get the same count per page or the pairs drift.
         */
        private LinkedBlockingDeque<Element> retrievedImageUrlsElements = new LinkedBlockingDeque<>();
        private LinkedBlockingDeque<Element> retrievedImageSizeElements = new LinkedBlockingDeque<>();
        /**
         * This list is filled from the consumer task's thread, not from the thread that created
         * the crawler.
         */
        public ObservableList<Object> storedWallHavenObjects;

        private HttpURLConnection urlConnection;
        {
            // This runs after siteBaseLink is set, because field initializers and this block run
            // in textual order; no request goes out until checkConnectionAndParse.
            urlConnection = (HttpURLConnection) siteBaseLink.openConnection();
        }

        public WallHavenCrawler(final int items, final ObservableList<Object> storedWallHavenObjects) throws IOException {
            this.storedWallHavenObjects = storedWallHavenObjects;
            long start = System.currentTimeMillis();
            // A status of 400 or above skips the consumer and the polling, leaving the list as it
            // was.
            if (checkConnectionAndParse()) {
                long stop = System.currentTimeMillis();
                long result = stop - start;
                System.out.println("Connection done in: " + result);
                // The consumer must be running before polling starts, because the loop below waits
                // on the list size and only the consumer raises it.
                NewElementConsumer();
                long start1 = System.currentTimeMillis();
                // Each poll adds a whole page, so the list can end up larger than items; a page
                // without wallpapers makes poll throw instead of this loop polling forever.
                while (storedWallHavenObjects.size() < items) {
                    poll(items);
                }
                long stop1 = System.currentTimeMillis();
                long result1 = stop1 - start1;
                // The printed count is the elements still queued, not the objects stored.
                System.out.println("Finished working set: " + retrievedImageUrlsElements.size() + " in " + result1 + " msec");
            }
        }

        public WallHavenCrawler(final int items) throws IOException, InterruptedException {
            this(items, FXCollections.observableArrayList());
        }

        public static ObservableList<Object> getWallhavenLinks(final int numberOfLinks) throws IOException, InterruptedException {
            // When the probe succeeds, the returned list holds at least numberOfLinks items and
            // can keep growing while the consumer drains the queues.
            return new WallHavenCrawler(numberOfLinks).getStoredWallHavenObjects();
        }

        public static javafx.scene.image.Image getResizedImage(final Dimension size, URL url) {
            // preserveRatio true keeps the aspect ratio inside the box, unlike WallHavenObject's
            // version, which stretches and loads synchronously.
            return new javafx.scene.image.Image(url.toString(), size.width, size.height, true, true, true); // background smooth
        }

        public static javafx.scene.image.Image getDefaultImage() {
            // If the thumbnail property was malformed, the link is null and this throws
            // NullPointerException.
            return new javafx.scene.image.Image(DEFAULT_THUMBNAIL_LINK.toString());
        }

        public void NewElementConsumer()
        {
            Runnable runnable = () -> {
                // The loop runs until its thread is interrupted; take blocks while a queue is
                // empty.
                while (!Thread.interrupted()) {
                    try {
                        Element urlElement = retrievedImageUrlsElements.take();
                        // The size element is taken right after its URL partner, so the two stay
                        // paired even when building the object fails.
                        Element sizeElement = retrievedImageSizeElements.take();
                        WallHavenObject dataStorage = new WallHavenObject(urlElement, sizeElement);
                        storedWallHavenObjects.add(dataStorage);
                    } catch (InterruptedException | URISyntaxException | MalformedURLException | RuntimeException e) {
                        // An unreadable wallpaper is skipped; an interrupt is kept, so the loop ends.
                        e.printStackTrace();
                        if (e instanceof InterruptedException) Thread.currentThread().interrupt();
                    }
                }
            };
            SystemInfo.submitImmediate(runnable);
        }

        // fetch one page and queue its image and size elements
        public void poll(int items) throws IOException {
            Document html = parse(siteBaseLink);
            Elements imageURLs = getImageURLs(html);
            if (imageURLs.isEmpty()) throw new IOException("No wallpapers on " + siteBaseLink);
            // URL elements are queued first, so the consumer may take one and then wait on the
            // size queue until the next line fills it.
            retrievedImageUrlsElements.addAll(imageURLs);
            retrievedImageSizeElements.addAll(getImageSizes(html));
        }

        public void setStoredWallHavenObjects(ObservableList<Object> storedWallHavenObjects) {
            this.storedWallHavenObjects = storedWallHavenObjects;
        }

        public ObservableList<Object> getStoredWallHavenObjects() {
            return storedWallHavenObjects;
        }

        /**
         *
         * @return return true connection successfull
         * @throws IOException
         */
        public boolean checkConnectionAndParse() throws IOException {
            int responseCode;
            // This sends the request on the connection opened in the instance initializer; any
            // status under 400 is success.
            boolean response = (responseCode = urlConnection.getResponseCode()) < 400;
            System.out.println("Response: " + responseCode);
            return response;
        }

        // synchronized / blocking, 100 seconds request timeout
        public Document parse(URL parseURL) throws IOException {
            return Jsoup.parse(parseURL, (int) TimeUnit.SECONDS.toMillis(100)); // can block a long time.
        }

        public Elements getImageSizes(Document doc)
        {
            // These are elements with both a style and a data-wallpaper-id attribute; their style
            // text carries the width and height that generateSize reads.
            return doc.select("[style][data-wallpaper-id]");
        }

        public Elements getImageURLs(Document doc)
        {
            // These are img tags whose data-src holds the thumbnail link.
            return doc.select("img[data-src]");
        }

        public class WallHavenObject {
            /**
             * This prefix goes before the file name in the full-size link.
             */
            String fileNamePrefix = "wallhaven-";
            private Element urlElements;
            private Element sizeElements;

            String sizeStyle;

            /**
             * This is set before the constructor body runs, so generateBigimageLink can read it.
             */
            URL bigimageBaseLink = new URL(System.getProperty("wallhaven.full.url", "https://w.wallhaven.cc/full/"));
            URL thumbnailLink;
            URL bigimageLink;

            int widthThumbnail = 0;
            int heightThumbnail = 0;

            Dimension sizeThumbnail;
            javafx.scene.image.Image thumbnailCache;
            javafx.scene.image.Image bigImageCache;

            /**
             * Only the URL element is null-checked; a null size element fails later in
             * generateSize.
             */
            WallHavenObject(Element urlStorage, Element sizeStorage) throws MalformedURLException, URISyntaxException {
                this.urlElements = Objects.requireNonNull(urlStorage);
                this.sizeElements = sizeStorage;
                thumbnailLink = generateThumbnailLink();
                // This call must follow thumbnailLink, which it splits.
                bigimageLink = generateBigimageLink();
                sizeThumbnail = generateSize();
            }

            public javafx.scene.image.Image getResizedImage(final Dimension size, URL url) {
                // This stretches to exactly the given size and blocks until loaded; inside this
                // class it hides the outer static getResizedImage, so getThumbnail(size) uses this
                // one.
                return new javafx.scene.image.Image(url.toString(), size.width, size.height, false, true, false); // smooth, no background loading
            }

            public javafx.scene.image.Image getThumbnail(){
                // The cast works only while THUMBNAIL_TARGET_DIMENSION holds a java.awt.Dimension.
                return thumbnailCache == null ? getThumbnail((Dimension) THUMBNAIL_TARGET_DIMENSION) : thumbnailCache;
            }

            public javafx.scene.image.Image getThumbnail(final Dimension size) {
                // Once an image is cached, the size argument is ignored.
                return thumbnailCache == null ? getResizedImage(size, thumbnailLink) : thumbnailCache;
            }

            public javafx.scene.image.Image getOriginalImage() { // type original
                // This is a full-resolution, synchronous load.
                return bigImageCache == null ? new javafx.scene.image.Image(bigimageLink.toString()) : bigImageCache;
            }

            public javafx.scene.image.Image getOriginalImage(final Dimension size) {
                return bigImageCache == null ? getResizedImage(size, bigimageLink) : bigImageCache;
            }

            // caches the image for later calls.
            public javafx.scene.image.Image saveThumbnail(){
                // getThumbnail loads only when nothing is cached, so a second call returns the
                // same object.
                thumbnailCache = getThumbnail();
                return this.thumbnailCache;
            }

            public javafx.scene.image.Image saveOriginalImage(){
                bigImageCache = getOriginalImage();
                return this.bigImageCache;
            }

            public URL getThumbnailLink() {
                return thumbnailLink;
            }

            public URL getBigimageLink() {
                return bigimageLink;
            }

            private URL generateThumbnailLink() throws MalformedURLException {
                // jsoup returns an empty string for a missing attribute, which makes this throw
                // MalformedURLException.
                return new URL(urlElements.attr("data-src"));
            }

            // isolate width and height numbers
            private Dimension generateSize(){
                sizeStyle = sizeElements.attr("style");
                String[] split = sizeStyle.split(";");
                // For the style width:300px;height:200px the parts are width:300px and
                // height:200px, and stripping non-digits gives 300 and 200.
                String widthString = split[0].replaceAll("[^0-9]", "");
                String heightString = split[1].replaceAll("[^0-9]", "");
                // A part with no digits, or a style without a semicolon, throws
                // NumberFormatException or ArrayIndexOutOfBoundsException; the consumer catches
                // both and skips the pair.
                widthThumbnail = Integer.parseInt(widthString);
                heightThumbnail = Integer.parseInt(heightString);
                return new Dimension(widthThumbnail, heightThumbnail);
            }

            // build the full size link from the directory and file name of the thumbnail link
            private URL generateBigimageLink() throws MalformedURLException, URISyntaxException {
                // For a link whose path is small/ab/abc123.jpg, the split gives the scheme, an
                // empty part, the host, small, ab and abc123.jpg. Index 4 is ab and index 5 is
                // abc123.jpg, so the result is the base followed by ab/wallhaven-abc123.jpg.
                String[] split = thumbnailLink.toString().split("/");
                String folder = split[4];
                String fileName = split[5];
                return new URL(bigimageBaseLink.toString() + folder + '/' + fileNamePrefix + fileName);
            }

            @Override
            public String toString() {
                // The string leaves out the size and any cached images.
                return "WallHavenObject{" +
                  "urlElements=" + urlElements +
                  ", bigimageBaseLink=" + bigimageBaseLink +
                  ", thumbnailLink=" + thumbnailLink +
                  ", bigimageLink=" + bigimageLink +
                  '}';
            }
        }
    }
}
