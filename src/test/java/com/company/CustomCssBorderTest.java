/*
 * Checks how CustomCssBorder turns its fields into a CSS style string. The tests cover the exact
 * text of a default border built from an image, the stroke JavaFX parses from that text, which
 * fields are left out when empty, and how visibility and image changes rebuild the style.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.*;

import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.LinearGradient;
import org.junit.jupiter.api.Test;

class CustomCssBorderTest extends FxTestBase {

    // One colour on the top row, another on the bottom row.
    private static Image twoColours(Color top, Color bottom) {
        // The picture is 5 by 4 with only rows 0 and 3 painted; the test expects the border
        // gradient to run from the top row's colour to the bottom row's.
        WritableImage image = new WritableImage(5, 4);
        for (int x = 0; x < 5; x++) {
            image.getPixelWriter().setColor(x, 0, top);
            image.getPixelWriter().setColor(x, 3, bottom);
        }
        return image;
    }

    @Test
    void defaultStyleBorderFromAnImageStylesARealNode() throws Exception {
        CustomCssBorder border = new CustomCssBorder().createDefaultStyleBorder(twoColours(Color.RED, Color.BLUE));
        // The default style writes style, width, insets, radius and colour in that order, each
        // ending ";\n" except the last; red and blue come out as #FF0000 and #0000FF.
        assertEquals("-fx-border-style: solid inside;\n-fx-border-width: 5;\n-fx-border-insets: 1;\n"
                + "-fx-border-radius: 5;\n-fx-border-color: linear-gradient(#FF0000,#0000FF);", border.styleProperty().get());

        Region region = onFx(() -> {
            Region node = new Region();
            node.styleProperty().bind(border.styleProperty());
            // Putting the node in a scene lets applyCss resolve the bound style into a Border
            // object.
            new Scene(new StackPane(node), 50, 50);
            node.applyCss();
            return node;
        });
        // The first stroke carries width 5 and radius 5 from the style, and its top paint is a
        // linear gradient whose two stops are the image's two colours.
        var stroke = region.getBorder().getStrokes().get(0);
        assertEquals(5, stroke.getWidths().getTop());
        assertEquals(5, stroke.getRadii().getTopLeftHorizontalRadius());
        LinearGradient paint = (LinearGradient) stroke.getTopStroke();
        assertEquals(Color.RED, paint.getStops().get(0).getColor());
        assertEquals(Color.BLUE, paint.getStops().get(1).getColor());
    }

    @Test
    void styleStringLeavesOutEmptyFieldsAndPrefersTheColour() {
        CustomCssBorder border = new CustomCssBorder();
        // A fresh border with no field set gives null from both toString and nullStatus.
        assertNull(border.toString());
        assertNull(border.nullStatus());
        // A gradient alone is a style of its own.
        border.setGradient(Color.WHITE, Color.BLACK);
        assertFalse(border.isNull());
        assertEquals("-fx-border-color: linear-gradient(#FFFFFF,#000000);", border.styleProperty().get());

        border.setWidth(2);
        // Once a width is set, nullStatus changes from null to an empty string.
        assertEquals("", border.nullStatus());
        assertEquals("-fx-border-width: 2;\n-fx-border-color: linear-gradient(#FFFFFF,#000000);", border.styleProperty().get());
        border.setColor("red");
        // Once a colour is set, it replaces the gradient in -fx-border-color.
        assertEquals("-fx-border-width: 2;\n-fx-border-color: red;", border.styleProperty().get());
        // Channels are truncated and alpha is dropped.
        assertEquals("#7F0000", CustomCssBorder.toWebColor(Color.color(0.5, 0, 0, 0.3)));
    }

    @Test
    void hidingShowingAndANewImageRebuildTheStyle() {
        CustomCssBorder border = new CustomCssBorder();
        border.setStyle("dashed");
        border.visibleProperty().set(true);
        border.visibleProperty().set(false);
        // While hidden, the style is only a transparent border colour, and the dashed style is not
        // written.
        assertEquals("-fx-border-color:TRANSPARENT;", border.styleProperty().get());
        border.imageProperty().set(twoColours(Color.LIME, Color.YELLOW));
        // The gradient is recomputed from the new image even while the border is hidden.
        assertEquals("linear-gradient(#00FF00,#FFFF00)", border.getGradient());
        border.visibleProperty().set(true);
        // Showing again rebuilds the style from the kept dashed style and the new gradient.
        assertEquals("-fx-border-style: dashed;\n-fx-border-color: linear-gradient(#00FF00,#FFFF00);", border.styleProperty().get());

        // Without an image the gradient comes from a random picture.
        border.imageProperty().set(null);
        // The regex checks only for two six-digit upper-case hex colours, since the random
        // picture's colours cannot be known; the next line checks that they differ from the
        // previous image's.
        assertTrue(border.getGradient().matches("linear-gradient\\(#[0-9A-F]{6},#[0-9A-F]{6}\\)"), border.getGradient());
        assertNotEquals("linear-gradient(#00FF00,#FFFF00)", border.getGradient());
    }
}
