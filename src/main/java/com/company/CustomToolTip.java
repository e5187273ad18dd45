/*
 * Extends Tooltip with a BorderPane graphic holding a title label, a centre ImageView and a
 * description label, plus static helpers that style any Tooltip through inline CSS. The thumbnail
 * is set as any object on thumbnailImageProperty and only turned into an Image when the tooltip's
 * activated state changes: the object is resolved through RandomImage, falling back to a default
 * image, cached, and shown in the view. A new thumbnail value clears the cache so the next
 * activation resolves it again.
 */
package com.company;

import java.awt.Dimension;
import java.net.URISyntaxException;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Dimension2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.PopupWindow;

public class CustomToolTip extends Tooltip
{
    private Label title = new Label();
    private Label description = new Label();
    private ImageView imageView = new ImageView();
    private Image image;
    /**
     * Holds the unresolved thumbnail source; the activation listener is only registered when this
     * is first created.
     */
    private ObjectProperty<Object> bigImageProperty;
    private StringProperty descriptionProperty;

    public CustomToolTip() {
        BorderPane pane = new BorderPane();
        pane.setTop(title);
        pane.setCenter(imageView);
        pane.setBottom(description);
        title.setAlignment(Pos.CENTER);
        description.setAlignment(Pos.CENTER);
        title.setTextAlignment(TextAlignment.CENTER);
        description.setTextAlignment(TextAlignment.CENTER);
        setGraphic(pane);
    }

    public static Tooltip makeToolTip(Tooltip tooltip, SVG vectorGraphic) {
        vectorStyle(tooltip, vectorGraphic);
        // The anchor is the content's bottom-left corner, so that corner is placed at the position
        // the tooltip is shown at.
        tooltip.setAnchorLocation(PopupWindow.AnchorLocation.CONTENT_BOTTOM_LEFT);
        return tooltip;
    }
    public static Tooltip makeToolTip(Node node, SVG vectorGraphic) {
        Tooltip tip = makeToolTip(new Tooltip(), vectorGraphic);
        Tooltip.install(node, tip);
        return tip;
    }
    public static Tooltip addImage(Tooltip tooltip, Image newImage) {
        return addImage(tooltip,new ImageView(newImage));
    }
    public static Tooltip addImage(Tooltip tooltip, ImageView newView) {
        // Replaces the whole graphic, so on a CustomToolTip the title, description and pane are no
        // longer shown.
        tooltip.setGraphic(newView);
        return tooltip;
    }
    public void setImage(Image newImage) {
        thumbnailImageProperty().set(newImage);
    }
    public void setImage(Object newImageObject) {
        thumbnailImageProperty().set(newImageObject);
    }
    public void copyImageFromView(ImageView newView) {
        imageView.setImage(newView.getImage());
    }
    public void setView(ImageView newView){
        // The old view's parent is the tooltip's pane, which shows the new view in its place.
        ((BorderPane) imageView.getParent()).setCenter(newView);
        this.imageView = newView;
    }
    public ImageView getImageView(){
        return imageView;
    }

    public void title(String titleText) {
        // Null or empty text is ignored, so the previous title stays.
        if(titleText!=null&&!titleText.isEmpty())
            title.setText(titleText);
    }
    public void description(String descriptionText) {
        if(descriptionText!=null&&!descriptionText.isEmpty())
            description.setText(descriptionText);
    }
    public void setSize(Dimension size){
        imageView.setFitWidth(size.width);
        imageView.setFitHeight(size.height);
    }
    public void setSize(Dimension2D size){
        imageView.setFitWidth(size.getWidth());
        imageView.setFitHeight(size.getHeight());
    }
    public Dimension2D getTooltipGraphicsSize(){
        return new Dimension2D(imageView.getFitWidth(),imageView.getFitHeight());
    }

    public void vectorStyle(SVG graphics) {
        vectorStyle(this,graphics);
    }
    public static Tooltip vectorStyle(Tooltip tip, SVG graphics) {
        // setStyle replaces the whole inline style, so calling this after textSize drops the font
        // size; call textSize afterwards, since it appends.
        tip.setStyle("-fx-shape: \""+graphics+"\";");
        return tip;
    }
    public void textSize(int px) {
        textSize(this,px);
    }
    public void displayOn(Node node) {
        Tooltip.install(node,this);
    }
    public static Tooltip textSize(Tooltip tip, int px) {
        // For example, textSize(tip, 14) after vectorStyle gives a style ending in "-fx-font-size:
        // 14px;"; repeated calls append further declarations.
        tip.setStyle(tip.getStyle().concat("-fx-font-size: "+px+"px;"));
        return tip;
    }
    public boolean isDisplayingImage() {
        return imageView.isVisible() && imageView.getImage()!=null;
    }

    public DoubleProperty imageWidthProperty() {
        // Returns the current view's property; after setView a previously fetched property still
        // belongs to the old view.
        return imageView.fitWidthProperty();
    }
    public DoubleProperty imageHeightProperty() {
        return imageView.fitHeightProperty();
    }
    public ObjectProperty<Object> thumbnailImageProperty() {
        if(bigImageProperty==null) {
            bigImageProperty = new SimpleObjectProperty<>();
            // A new source clears the resolved image, so the next activation resolves it.
            bigImageProperty.addListener((observable, oldValue, newValue) -> {
                image = null;
                System.out.println("Received bigImageObject: " + newValue);
            });
            activatedProperty().addListener((observable, oldValue, newValue) -> onTooltipActivated(observable, oldValue, newValue));
            // If the tooltip is already active, the image is resolved now rather than at the next
            // change.
            if(isActivated()) onTooltipActivated(null,null,null);
        }
        return bigImageProperty;
    }
    public StringProperty descriptionProperty(){
        if(descriptionProperty==null){
            descriptionProperty = new SimpleStringProperty();
            // Values go through description(), so null or empty values leave the shown text
            // unchanged.
            descriptionProperty.addListener((observable, oldValue, newValue) ->description(newValue));
        }
        return descriptionProperty;
    }

    /**
     * Runs on both activation and deactivation, since it listens to every change of activated; the
     * arguments are not used.
     */
    private void onTooltipActivated(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        try {
            // The image is resolved once for each source and then cached.
            image = image==null? RandomImage.getImageFromObject(thumbnailImageProperty().get()) : image;
            image = image==null? RandomImage.WallHavenCrawler.getDefaultImage() : image;
            // The cached image overwrites whatever copyImageFromView placed in the view.
            imageView.setImage(image);
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
