/*
 * Checks the BlurType presets in two ways: it renders each one on a black square in an off-screen
 * scene and samples the square's edge, and it reads the effect objects that a few presets return.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.*;

import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.effect.BoxBlur;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import org.junit.jupiter.api.Test;

class BlurTypeTest extends FxTestBase {

    @Test
    void presetBlursANodesEdges() throws Exception {
        for (BlurType type : BlurType.values()) {
            double edge = onFx(() -> {
                Rectangle square = new Rectangle(20, 20, 40, 40);
                square.setFill(Color.BLACK);
                square.setEffect(type.getBlur());
                // snapshot(null) renders with default parameters; the square spans x 20 to 60 and
                // y 20 to 60, so pixel (20, 40) lies on its left edge at mid-height, where a blur
                // mixes black with white.
                WritableImage shot = new Scene(new Group(square), 80, 80, Color.WHITE).snapshot(null);
                return shot.getPixelReader().getColor(20, 40).getBrightness();
            });
            // The sharp edge becomes a grey between the black square and the white ground.
            assertTrue(edge > 0.05 && edge < 0.95, type + " left the edge at " + edge);
        }
    }

    @Test
    void boxPresetsGiveBoxBlursAndGaussianPresetsTheirRadius() {
        assertInstanceOf(BoxBlur.class, BlurType.BOX.getBlur());
        // The width and the iteration count are read off the BOX_HEAVY preset itself, so changing
        // that preset's numbers fails this test.
        BoxBlur heavy = (BoxBlur) BlurType.BOX_HEAVY.getBlur();
        assertEquals(40, heavy.getWidth());
        assertEquals(3, heavy.getIterations());
        assertInstanceOf(GaussianBlur.class, BlurType.GAUSSIAN.getBlur());
        assertEquals(5, ((GaussianBlur) BlurType.GAUSSIAN_LIGHT.getBlur()).getRadius());
    }
}
