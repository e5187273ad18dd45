/*
 * Shows an image inside a Tooltip, with a title above it and a size caption below it, and loads
 * the image lazily the first time the tooltip is about to show. A source object passed to setImage
 * is parked in a pending-load property. The onShowing handler hands that source to
 * RandomImage.getImageFromObject on a worker thread while a ProgressIndicator fills the centre,
 * then puts the result into the shared ImageView on the FX thread. Every change of the ImageView's
 * image runs onNewDisplayImage to show or hide the whole graphic. Once the pending property's
 * accessor has run, a non-null image also empties the pending property, so later showings do not
 * load again.
 */
package com.company;

import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Dimension2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.TextAlignment;

public class CustomToolTip2 extends Tooltip {
    /**
     * The one ImageView is shared by every path: its image property drives the graphic and the
     * title, and its fit width and height set both the drawn size and the numbers in the caption.
     */
    private ImageView imageDisplay = new ImageView();
    private Label imageTitle = new Label();
    private Label imageDescription = new Label();
    private BorderPane imageContentPane = new BorderPane();
    /**
     * Pending image source; it stays null until imageLoadOnDisplayProperty first runs, so read it
     * only through that accessor.
     */
    private ObjectProperty<Object> imageLoadOnDisplay;

    /**
     * Any supported source is only stored here; nothing loads until the tooltip is about to show.
     */
    public CustomToolTip2(final Object imageObject) {
        this();
        setImage(imageObject);
    }

    /**
     * This resolves to setImage(Object), because there is no Image overload, so the image also
     * takes the deferred path, where getImageFromObject returns it unchanged.
     */
    public CustomToolTip2(final Image image) {
        this();
        setImage(image);
    }

    public CustomToolTip2() {
        // The default fit is 500 by 500; because ImageView does not preserve ratio by default, the
        // picture is stretched to exactly that box.
        setImageDimension(new Dimension2D(500, 500));
        // set description text to width X height
        imageTitleProperty().bind(imageProperty().asString());
        // The caption shows the fit size, not the image's own pixel size: with the default fit it
        // reads 500.0X500.0, each double turned into text and joined by the char X. Like the
        // title, which shows the Image's toString or null, it stays bound until its setter unbinds
        // it.
        imageDescriptionProperty().bind(imageWidthProperty().asString().concat('X').concat(imageHeightProperty()));
        // The centre is left empty here; it is filled later with either the ProgressIndicator or
        // the ImageView.
        imageContentPane.setTop(imageTitle);
        imageContentPane.setBottom(imageDescription);
        // alignment
        imageTitle.setAlignment(Pos.CENTER);
        imageTitle.setTextAlignment(TextAlignment.CENTER);
        imageDescription.setAlignment(Pos.CENTER);
        imageDescription.setTextAlignment(TextAlignment.CENTER);

        //tooltip event listeners
        this.setOnShowing((event) -> {
            // add progress indicator for long load requests for images, unless a load is already running
            if (imageLoadOnDisplayProperty().isNotNull().get() && !(imageContentPane.getCenter() instanceof ProgressIndicator)) {
                // load image in worker thread.
                imageContentPane.setCenter(new ProgressIndicator());
                // The graphic has to be set here because onNewDisplayImage cleared it while no
                // image was loaded.
                setGraphic(imageContentPane);
                Runnable util = () -> {
                    try {
                        // This runs off the FX thread, so a blocking load in getImageFromObject
                        // does not stall the UI; scene-graph changes go back through
                        // Platform.runLater.
                        Image image = Objects.requireNonNull(RandomImage.getImageFromObject(imageLoadOnDisplayProperty().get()), "Cant show tooltip with null image!");
                        Platform.runLater(() -> imageDisplay.setImage(image)); // local property change before pane changes..
                        Platform.runLater(() -> imageContentPane.setCenter(imageDisplay));
                        Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Tooltip shown, image changed to img: " + image.toString() + " for tooltip " + this.toString() + "\nimageProperty: " + imageProperty().toString() + "\nimageLoadProperty: " + imageLoadOnDisplayProperty());
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        Logger.getLogger("global").log(Level.SEVERE, e.getMessage(), e);
                    }
                };
                // This returns at once; the ProgressIndicator stays in the centre, which also
                // blocks a second submission, until the queued runLater calls replace it.
                SystemInfo.submitToWorker(util);
                Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Submit get image task!: " + util.toString());
            }
        });
        // The tooltip starts with no graphic, so without an image it shows only its text.
        onNewDisplayImage(null, null, null);
        // The listener is added after the initial call, so it fires only on real changes, whether
        // from the loader, forceImageChange or a binding on imageProperty.
        imageProperty().addListener((observable, oldValue, newValue) -> onNewDisplayImage(observable, oldValue, newValue));
    }

    private void initLoadQue(){
        // This replaces the property object instead of clearing it, so the pending source is
        // dropped and the onShowing test then sees a null value.
        imageLoadOnDisplay = new SimpleObjectProperty<>();
    }

    public void forceImageChange(final Image image) {
        // This sets the image at once and skips the worker; the image listener then shows the
        // graphic and, if the pending property exists, drops the queued source.
        imageDisplay.setImage(image);
    }

    public void forceNodeToShowTooltip(final Node node) {
        // After this, JavaFX shows this tooltip while the pointer rests on the node; no field here
        // keeps the node.
        Tooltip.install(node, this);
        Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Tooltip changed, installed node\nTooltip content nodes: " + this.toString());
    }

    public void vectorStyle(final SVG svg) {
        // This replaces the whole inline style with one -fx-shape rule holding the SVG's string
        // form in quotes, so any earlier inline style is lost.
        setStyle("-fx-shape: \"" + svg + "\";");
        Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Tooltip style, change\nTooltip style: " + this.getStyle());
    }

    public void setVectorGraphics(final SVG vectorGraphics) {
        vectorStyle(vectorGraphics);
        // The popup is placed by the bottom-left corner of its content, so the shaped bubble
        // extends up and to the right of the anchor point.
        setAnchorLocation(AnchorLocation.CONTENT_BOTTOM_LEFT);
        Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE,
                MessageFormat.format("Tooltip changed, vectorStyle and anchorlocation\nVectorStyle: {0}\nAnchorLocation: {1}",
                        this.getStyle(), this.getAnchorLocation()));
    }

    public Dimension2D getImageDimension() {
        // This reports the fit box, not the loaded image's pixel size.
        return new Dimension2D(imageDisplay.getFitWidth(), imageDisplay.getFitHeight());
    }

    public void setImageDimension(final Dimension2D dimension) {
        // Changing the fit also updates the caption through its binding, unless
        // setImageDescription has unbound it.
        imageDisplay.setFitWidth(dimension.getWidth());
        imageDisplay.setFitHeight(dimension.getHeight());
        Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE,
          "Tooltip changed, imageView size\n" +
          "image width: " + imageDisplay.getFitWidth() + "\n" +
          "image height: " + imageDisplay.getFitHeight()
        );
    }
    // image types (String ,URI, URL, Image load on display, this is initial loading)
    public void setImage(final Object image) {
        // A later call replaces a source that has not loaded yet; after an image has loaded, a new
        // source is loaded on the next showing.
        imageLoadOnDisplayProperty().set(image);
        Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Tooltip image load on change, imageLoadOnChanged\nimageLoadOnChanged: " + imageLoadOnDisplayProperty().toString());
    }

    public void setImageTitle(final String imageTitle) {
        // Unbinding comes first because JavaFX refuses to set a bound property; after this call
        // the title no longer follows the image.
        imageTitleProperty().unbind();
        this.imageTitle.setText(imageTitle);
        Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE,"Tooltip title, changed text\ntitle: " + this.imageTitle.getText());
    }

    public void setImageDescription(final String imageDescription) {
        // The same unbind rule as the title applies: after this call the caption no longer follows
        // the fit size.
        imageDescriptionProperty().unbind();
        this.imageDescription.setText(imageDescription);
        Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Tooltip description, changed text\ndescription: " + this.imageDescription.getText());
    }

    public StringProperty imageTitleProperty() {
        return imageTitle.textProperty();
    }

    public StringProperty imageDescriptionProperty() {
        return imageDescription.textProperty();
    }

    public ObjectProperty<Image> imageProperty() {
        return imageDisplay.imageProperty();
    }

    private ObjectProperty<Object> imageLoadOnDisplayProperty(){
        if(imageLoadOnDisplay == null){
            // On first use this also registers a listener that swaps in a fresh empty property on
            // each non-null image; that is how a finished load marks itself done.
            imageProperty().addListener((observable, oldValue, newValue) -> {
                if(newValue != null){
                    initLoadQue();
                }
            });
            initLoadQue();
        }
        return imageLoadOnDisplay;
    }

    public DoubleProperty imageWidthProperty() {
        return imageDisplay.fitWidthProperty();
    }

    public DoubleProperty imageHeightProperty() {
        return imageDisplay.fitHeightProperty();
    }

    /*
    show the image pane when an image is set, hide the graphic otherwise.
     */
    private void onNewDisplayImage(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {
        if (newValue != null) {
            // Both the graphic and the centre are reset, because the loader leaves a
            // ProgressIndicator in the centre.
            setGraphic(imageContentPane);
            imageContentPane.setCenter(imageDisplay);
            Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Tooltip graphic updated to show image.");
        } else {
            // Clearing the image hides the whole pane, labels included.
            setGraphic(null);
            Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Tooltip graphic updated to hide image.");
        }
    }
}
