/*
 * Tests CustomToolTip and CustomToolTip2 by showing a label in a real window, moving the mouse
 * onto it with the JavaFX Robot, and reading what the tooltip displays. Images come from
 * ImageServiceStub addresses whose path sets the picture size, so a width and height show which
 * source was loaded. Within one test the stage field lets a second hover reuse the window, and
 * close() moves the mouse away and closes the window after each test.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.*;

import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.robot.Robot;
import javafx.stage.PopupWindow;
import javafx.stage.Stage;
import javafx.util.Duration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CustomToolTipTest extends FxTestBase {
    /**
     * Null until a test's first hover shows a window; JUnit's default lifecycle makes a new
     * instance for each test, so every test starts with null.
     */
    private Stage stage;

    // Shows the node in a window and moves the mouse onto it, as a user would; when the window is
    // already there, the mouse leaves first, so the tooltip hides and shows again.
    private void hover(Label node, Tooltip tooltip) throws Exception {
        if (stage != null) {
            onFx(() -> {
                // The screen origin is off the label, which the StackPane centres in a 200 by 100
                // window.
                new Robot().mouseMove(Point2D.ZERO);
                return null;
            });
            waitUntil(() -> !tooltip.isShowing(), "the tooltip to hide");
        } else {
            onFx(() -> {
                // The 50 ms show delay keeps hovers short; it is set before the window shows, so
                // it applies from the first hover.
                tooltip.setShowDelay(Duration.millis(50));
                stage = new Stage();
                stage.setScene(new Scene(new StackPane(node), 200, 100));
                // Placing the window at the screen origin keeps it on screen where the Robot can
                // reach it.
                stage.setX(0);
                stage.setY(0);
                stage.show();
                return null;
            });
            // localToScreen returns null until the node is in a showing window, so this waits for
            // the window to appear.
            waitUntil(() -> node.localToScreen(0, 0) != null, "the window");
        }
        Point2D centre = node.localToScreen(node.getWidth() / 2, node.getHeight() / 2);
        // Two steps, so the mouse moves within the window, not only enters it.
        for (Point2D point : new Point2D[] {centre.subtract(1, 1), centre}) {
            onFx(() -> {
                new Robot().mouseMove(point);
                return null;
            });
            // The 100 ms pause between the two moves gives each mouse event time to reach the
            // window.
            SystemInfo.SmoothThread(100);
        }
        waitUntil(tooltip::isShowing, "the tooltip");
    }

    // The mouse leaves first, so the shared tooltip behaviour hides the tooltip before its window goes.
    @AfterEach
    void close() throws Exception {
        onFx(() -> {
            new Robot().mouseMove(Point2D.ZERO);
            return null;
        });
        // The 300 ms pause gives the tooltip time to hide before the stage closes.
        SystemInfo.SmoothThread(300);
        onFx(() -> {
            if (stage != null) {
                stage.close();
            }
            return null;
        });
    }

    @Test
    void customToolTipShowsTitleImageAndDescriptionOnHover() throws Exception {
        // The tooltip is built through onFx, so its construction and each later change run on the
        // JavaFX thread.
        CustomToolTip tooltip = onFx(CustomToolTip::new);
        Label node = new Label("hover me");
        onFx(() -> {
            tooltip.title("Title");
            tooltip.description("Description");
            // The cast to Object selects the setImage(Object) overload, here with a link string as
            // the source.
            tooltip.setImage((Object) (IMAGE_SERVICE.address() + "200/120"));
            tooltip.setView(new ImageView());
            tooltip.displayOn(node);
            return null;
        });
        hover(node, tooltip);
        assertTrue(tooltip.isDisplayingImage());
        // The view given by setView is the one shown.
        assertSame(tooltip.getImageView(), ((BorderPane) tooltip.getGraphic()).getCenter());
        // 200 by 120 matches the size in the link, which shows that this source was loaded.
        assertEquals(200, tooltip.getImageView().getImage().getWidth());
        assertEquals(120, tooltip.getImageView().getImage().getHeight());
        // A Label's toString includes its text in single quotes, so the set's text contains each
        // label's text for the next assertion.
        String text = onFx(() -> tooltip.getGraphic().lookupAll(".label").toString());
        assertTrue(text.contains("'Title'") && text.contains("'Description'"), text);

        // A new image source is shown the next time the tooltip shows.
        onFx(() -> {
            // The second hover hides the tooltip and shows it again, and width 90 then shows that
            // the new source replaced the old image.
            tooltip.setImage((Object) (IMAGE_SERVICE.address() + "90/60"));
            return null;
        });
        hover(node, tooltip);
        assertEquals(90, tooltip.getImageView().getImage().getWidth());
    }

    @Test
    void customToolTipFallsBackToTheDefaultImage() throws Exception {
        CustomToolTip tooltip = onFx(CustomToolTip::new);
        Label node = new Label("hover me");
        onFx(() -> {
            // An image view without an image gives no image.
            tooltip.setImage(new ImageView());
            tooltip.displayOn(node);
            return null;
        });
        hover(node, tooltip);
        Image shown = tooltip.getImageView().getImage();
        // The default picture the tooltip falls back to loads without error at 300 by 200.
        assertFalse(shown.isError());
        assertEquals(300, shown.getWidth());
        assertEquals(200, shown.getHeight());
    }

    @Test
    void staticHelpersShapeSizeAndFillAnyTooltip() throws Exception {
        SVG shape = new SVG("M0 0 H100 V60 H0 Z");
        Label node = new Label();
        Tooltip tooltip = onFx(() -> CustomToolTip.makeToolTip(node, shape));
        // The test looks for the tooltip that makeToolTip attached among the node's properties.
        assertTrue(node.getProperties().containsValue(tooltip));
        assertEquals(PopupWindow.AnchorLocation.CONTENT_BOTTOM_LEFT, tooltip.getAnchorLocation());
        CustomToolTip.textSize(tooltip, 14);
        CustomToolTip.textSize(tooltip, 18);
        // textSize appends to the existing style instead of replacing an earlier size, so 14px and
        // 18px both stay, in order, after the shape.
        assertEquals("-fx-shape: \"M0 0 H100 V60 H0 Z\";-fx-font-size: 14px;-fx-font-size: 18px;", tooltip.getStyle());
        // A new shape replaces the whole style.
        CustomToolTip.vectorStyle(tooltip, shape);
        assertEquals("-fx-shape: \"M0 0 H100 V60 H0 Z\";", tooltip.getStyle());

        Image image = new Image(IMAGE_SERVICE.address() + "10/10");
        CustomToolTip.addImage(tooltip, image);
        // addImage makes the graphic an ImageView that holds the very image it was given.
        assertSame(image, ((ImageView) tooltip.getGraphic()).getImage());
    }

    @Test
    void customToolTip2LoadsItsImageWhenFirstShown() throws Exception {
        CustomToolTip2 tooltip = onFx(() -> new CustomToolTip2((Object) (IMAGE_SERVICE.address() + "64/48")));
        // The graphic is null before the first show, so the image is not loaded at construction.
        assertNull(tooltip.getGraphic());
        Label node = new Label("hover me");
        onFx(() -> {
            tooltip.forceNodeToShowTooltip(node);
            return null;
        });
        hover(node, tooltip);
        // The image loads only after the tooltip shows, so the test polls for it.
        waitUntil(() -> tooltip.imageProperty().get() != null, "the image");
        Image image = tooltip.imageProperty().get();
        assertEquals(64, image.getWidth());
        assertNotNull(onFx(tooltip::getGraphic));
        // Title and description follow the image and the fit size.
        assertEquals(image.toString(), tooltip.imageTitleProperty().get());
        // The description is the fit size written as widthXheight; without setImageDimension it is
        // 500.0X500.0, not the picture's 64 by 48.
        assertEquals("500.0X500.0", tooltip.imageDescriptionProperty().get());

        // A new source set after an image has shown is loaded the next time the tooltip shows.
        onFx(() -> {
            tooltip.setImage((Object) (IMAGE_SERVICE.address() + "32/24"));
            return null;
        });
        hover(node, tooltip);
        // The old 64-wide image stays until the new load finishes, so the test polls for width 32.
        waitUntil(() -> tooltip.imageProperty().get().getWidth() == 32, "the new image");
    }

    @Test
    void customToolTip2KeepsTextSetByHandAndTakesAForcedImage() throws Exception {
        CustomToolTip2 tooltip = onFx(CustomToolTip2::new);
        Image image = new Image(IMAGE_SERVICE.address() + "30/20");
        onFx(() -> {
            tooltip.setImageTitle("Title");
            tooltip.setImageDescription("Description");
            tooltip.setImageDimension(new javafx.geometry.Dimension2D(30, 20));
            // forceImageChange sets the image at once, without a show, so the assertions below
            // need no wait.
            tooltip.forceImageChange(image);
            tooltip.setVectorGraphics(new SVG("M0 0 L10 0 L5 10 Z"));
            return null;
        });
        assertSame(image, tooltip.imageProperty().get());
        assertNotNull(tooltip.getGraphic());
        // Title and description set by hand stay after the forced image, rather than following the
        // image as in the previous test.
        assertEquals("Title", tooltip.imageTitleProperty().get());
        assertEquals("Description", tooltip.imageDescriptionProperty().get());
        // setVectorGraphics writes the path into -fx-shape, and the anchor is content bottom-left,
        // as with makeToolTip.
        assertEquals("-fx-shape: \"M0 0 L10 0 L5 10 Z\";", tooltip.getStyle());
        assertEquals(PopupWindow.AnchorLocation.CONTENT_BOTTOM_LEFT, tooltip.getAnchorLocation());
    }
}
