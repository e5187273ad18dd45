/*
 * Shared setup for the JavaFX tests: a static block starts ImageServiceStub and the JavaFX toolkit
 * once per JVM and points the library's image links at that service through system properties.
 * onFx runs test code on the JavaFX thread and hands back its result, and waitUntil polls for
 * results of background loads.
 */
package com.company;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import stubs.ImageServiceStub;

/**
 * Starts the JavaFX toolkit and the image-service stand-in once for all tests, points the library
 * at the stand-in, and runs code on the JavaFX thread.
 */
public abstract class FxTestBase {
    protected static final ImageServiceStub IMAGE_SERVICE;

    static {
        try {
            IMAGE_SERVICE = new ImageServiceStub(0);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        String address = IMAGE_SERVICE.address();
        // These properties are set in the static block, so they are in place before any test
        // touches the library.
        System.setProperty("picsum.url", address);
        System.setProperty("wallhaven.url", address + "random/");
        System.setProperty("wallhaven.thumbnail.url", address + "lg/96/" + ImageServiceStub.DEFAULT_THUMBNAIL_ID + ".jpg");
        System.setProperty("wallhaven.full.url", address + "full/");
        // Platform.startup may be called only once per JVM; because the static block runs once,
        // every subclass shares one toolkit.
        Platform.startup(() -> { });
        // Without this, closing a test's last window would shut the toolkit down for all later
        // tests.
        Platform.setImplicitExit(false);
    }

    protected static <T> T onFx(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                // Any Throwable, assertion errors included, goes into the future, so get rethrows
                // it wrapped in an ExecutionException.
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        // A task that never finishes fails with a TimeoutException after 60 seconds instead of
        // hanging the run.
        return result.get(60, TimeUnit.SECONDS);
    }

    // Waits up to 20 seconds for the condition, then fails.
    protected static void waitUntil(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            SystemInfo.SmoothThread(50);
        }
    }
}
