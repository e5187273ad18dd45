/*
 * Builds an inline JavaFX CSS border from string parts and republishes the rendered text through
 * styleProperty after every setter, so a node bound to that property restyles as parts change. The
 * border colour is either a plain colour or a two-stop linear gradient, which gradientFromImage
 * samples from an image. imageProperty recomputes that gradient when a new image arrives, and
 * visibleProperty swaps the published style for a transparent border or restores the rendered one.
 */
package com.company;

import java.net.URISyntaxException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Point2D;
import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.paint.Color;

public class CustomCssBorder {
    /**
     * All parts start as empty strings, and an empty part is left out of the rendered CSS.
     */
    private String color, insets, width, style, gradient, radius;
    private StringProperty styleProperty;
    private ObjectProperty<Image> graphics;
    private BooleanProperty visibleProperty;

    public CustomCssBorder(){
        color = radius = insets = width = style = gradient = "";
    }

    public String getColor(){
        return color;
    }

    public void setColor(String color){
        this.color = color;
        styleProperty().set(this.toString());
    }

    public void setColor(double argb) {
        this.color=argb+"";
        styleProperty().set(this.toString());
    }

    public String getRadius(){
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius + "";
        styleProperty().set(this.toString());
    }

    public String getGradient() {
        return gradient;
    }

    public void setGradient(double one, double two) {
        setGradient(one+"",two+"");
    }

    public void setGradient(Color one, Color two){
        String  hexOne = toWebColor(one),
                hexTwo = toWebColor(two);
        setGradient(hexOne,hexTwo);
    }

    public void setGradient(String one, String two) {
        // For example, red and blue give "linear-gradient(#FF0000,#0000FF)"; it only shows when no
        // plain colour is set.
        gradient = "linear-gradient("+one+','+two+')';
        styleProperty().set(this.toString());
    }

    public void gradientFromImage(Image image) throws URISyntaxException {
        Image i = image;
        if(image==null) {
            i = RandomImage.getRandomImage();
        }
        Point2D c = getCenterTopLow(i);

        PixelReader pr = i.getPixelReader();
        // The gradient runs from the top-centre pixel to the bottom-centre pixel; for a 100x60
        // image both are read at x=49, at y=0 and y=59.
        Color loClr = pr.getColor((int)c.getX(),0),
              hiClr = pr.getColor((int)c.getX(),(int)c.getY());
        setGradient(loClr,hiClr);
    }

    private Point2D getCenterTopLow(Image i) {
        // The cast applies before the division, so width 100 gives (int)99.0/2 = 49 and height 60
        // gives 59, both valid pixel indices.
        int hiX = (int)(i.getWidth()-1)/2, lowY = (int)(i.getHeight()-1);
        return new Point2D(hiX,lowY);
    }

    public String getInsets() {
        return insets;
    }

    public void setInsets(int insets) {
        this.insets = insets + "";
        styleProperty().set(this.toString());
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width + "";
        styleProperty().set(this.toString());
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
        styleProperty().set(this.toString());
    }

    public static String toWebColor(Color color) {
        // Channels from 0 to 1 are scaled by 255 and truncated, so 0.5 becomes 127 ("7F"); opacity
        // is dropped.
        int  r = (int) (color.getRed   () * 255),
             g = (int) (color.getGreen () * 255),
             b = (int) (color.getBlue  () * 255);
        return String.format("#%02X%02X%02X", r, g, b);
    }

    /**
     * Ignores this instance and returns a new border; if gradientFromImage throws, the trace is
     * printed and the border comes back without style, radius, width or insets.
     */
    public CustomCssBorder createDefaultStyleBorder(Image image) {
        CustomCssBorder border = new CustomCssBorder();
        // A null image uses the crawler's default image here, unlike gradientFromImage, which
        // falls back to a random one.
        image =  image==null? RandomImage.WallHavenCrawler.getDefaultImage() : image;
        try {
            border.gradientFromImage(image);
            border.setStyle     ("solid inside");
            border.setRadius               (5);
            border.setWidth                (5);
            border.setInsets               (1);
        } catch(URISyntaxException e) {
            e.printStackTrace();
        }
        return border;
    }

    public Object nullStatus() {
        return isNull() ? null : "";
    }

    public boolean isNull() {
        return raw()==null || raw().isEmpty(); // raw() is never null, but its not necessary
    }

    public String raw(){
        return style+width+insets+radius+color+gradient;
    }

    @Override
    public String toString() {
        if(isNull())
            return null;
        // Each non-empty part becomes one "-fx-border-...: value;" line, and a plain colour wins
        // over the gradient for the colour line.
        String  linefeed = ";\n",
                toBorderStyle  = "-fx-border-style: "    +style  +linefeed,
                toBorderWidth  = "-fx-border-width: "    +width  +linefeed,
                toBorderInsets = "-fx-border-insets: "   +insets +linefeed,
                toBorderRadius = "-fx-border-radius: "   +radius +linefeed,
                toBorderColor  = "-fx-border-color: "    +(color.isEmpty()? gradient:color)+linefeed;
        // trim() binds only to the colour term, removing its trailing newline; with width 5 and
        // colour red only, the result is "-fx-border-width: 5;\n-fx-border-color: red;".
        return
            (style. isEmpty()?""   : toBorderStyle )+
            (width. isEmpty()?""   : toBorderWidth )+
            (insets.isEmpty()?""   : toBorderInsets)+
            (radius.isEmpty()?""   : toBorderRadius)+
            (color. isEmpty()&&gradient.isEmpty()? ""   : toBorderColor ).trim();
    }

    public StringProperty styleProperty() {
        if (styleProperty == null) {
            styleProperty = new SimpleStringProperty("");
        }
        return styleProperty;
    }

    public ObjectProperty<Image> imageProperty() {
        if(graphics==null){
            graphics = new SimpleObjectProperty<>();
            // Each new image value recolours the gradient; setting null samples a random image
            // instead.
            graphics.addListener((observable, oldValue, newValue) -> {
                try {
                    gradientFromImage(newValue);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            });
        }
        return graphics;
    }

    public BooleanProperty visibleProperty() {
        if (visibleProperty == null) {
            visibleProperty = new SimpleBooleanProperty();
            // The property starts false and the listener reacts only to changes, so the style is
            // first hidden after a true-then-false sequence.
            visibleProperty.addListener((observable, oldValue, newValue) -> {
                if(newValue) {
                    styleProperty().set(this.toString());
                }
                else {
                    // Hiding replaces the whole published style, so the other parts stay hidden
                    // until visibility returns to true and re-renders them.
                    styleProperty().set("-fx-border-color:TRANSPARENT;");
                }
            });
        }
        return visibleProperty;
    }
}
