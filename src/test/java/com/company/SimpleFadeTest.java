/*
 * Drives a SimpleFade on the JavaFX thread, using onFx from FxTestBase to run each call there and
 * hand back its result. The first test shows a window, plays, pauses partway and resumes to the
 * end; the second checks repeated play and stop, and how changeIfLowerThan moves the start value.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;

class SimpleFadeTest extends FxTestBase {

    @Test
    void fadePlaysPausesResumesAndReachesItsTarget() throws Exception {
        Rectangle node = new Rectangle(40, 40);
        Stage stage = onFx(() -> {
            Stage window = new Stage();
            window.setScene(new Scene(new StackPane(node), 100, 100));
            window.show();
            return window;
        });
        SimpleFade fade = new SimpleFade(1000, node, 0.0, 1.0);
        // Needs two counts: the action registered before play and the one added while playing, so
        // await fails if either never runs.
        CountDownLatch started = new CountDownLatch(2);
        fade.addOnPlayingAction(started::countDown);
        assertFalse(fade.isPlaying());

        onFx(() -> {
            fade.play();
            return null;
        });
        assertTrue(fade.isRunning());
        assertTrue(fade.isPlaying());
        // An action added while playing starts at once.
        fade.addOnPlayingAction(started::countDown);
        assertTrue(started.await(5, TimeUnit.SECONDS));

        // With 200 against the fade's 1000, the pause is expected to land partway, which the check
        // below requires as an opacity strictly between 0 and 1.
        SystemInfo.SmoothThread(200);
        onFx(() -> {
            fade.pause();
            return null;
        });
        assertTrue(fade.isPaused());
        assertFalse(fade.isPlaying());
        double paused = node.getOpacity();
        assertTrue(paused > 0 && paused < 1, "paused at " + paused);

        CountDownLatch restarted = new CountDownLatch(1);
        fade.addOnPlayingAction(restarted::countDown);
        onFx(() -> {
            fade.play();
            return null;
        });
        assertTrue(restarted.await(5, TimeUnit.SECONDS));
        // Only once the fade reports stopped is the opacity expected to equal the target 1.0.
        waitUntil(fade::isStopped, "the fade's end");
        assertFalse(fade.isPlaying());
        assertEquals(1.0, node.getOpacity());
        onFx(() -> {
            stage.close();
            return null;
        });
    }

    @Test
    void stopAndChangeIfLowerThan() throws Exception {
        Rectangle node = new Rectangle(10, 10);
        SimpleFade fade = new SimpleFade(5000, node, 1.0, 0.0);
        // Stopped at once after each play, the fade is not left playing.
        for (int i = 0; i < 30; i++) {
            onFx(() -> {
                fade.play();
                fade.stop();
                return null;
            });
            SystemInfo.SmoothThread(20);
            // Reads the property on the FX thread, after that thread's play and stop have both
            // run.
            assertFalse(onFx(fade.isPlayingProperty()::get));
        }
        assertTrue(fade.isStopped());
        assertFalse(fade.isPlaying());

        node.setOpacity(0.3);
        // An opacity of 0.3 is not below 0.2, so the from value stays 1.0.
        assertFalse(fade.changeIfLowerThan(0.2));
        assertEquals(1.0, fade.getFadeTransition().getFromValue());
        // A dimmer node makes the fade resume from its current opacity.
        assertTrue(fade.changeIfLowerThan(0.8));
        assertEquals(0.3, fade.getFadeTransition().getFromValue());
    }
}
