/*
 * One short example of the library in use, as a caller's JavaFX program: a window whose label
 * carries an image tooltip that loads a random picture when it first shows, framed by a border
 * style made from an image. Run it with the README's example command.
 */
package example;

import com.company.CustomCssBorder;
import com.company.CustomToolTip2;
import com.company.RandomImage;

import javafx.application.Application;
import javafx.geometry.Dimension2D;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public class Example extends Application {
    @Override
    public void start(Stage stage) {
        Label node = new Label("Hover me for a random picture");
        node.setPadding(new Insets(30));

        // The cast to Object makes the call use the constructor overload that takes any image
        // source.
        CustomToolTip2 tooltip = new CustomToolTip2((Object) RandomImage.RandomImageURL);
        tooltip.setImageDimension(new Dimension2D(300, 300));
        tooltip.setImageTitle("A random picture");
        tooltip.forceNodeToShowTooltip(node);

        CustomCssBorder border = new CustomCssBorder().createDefaultStyleBorder(RandomImage.WallHavenCrawler.getDefaultImage());
        // Binding keeps the label's style in step with the border's style property each time the
        // border rebuilds it.
        node.styleProperty().bind(border.styleProperty());

        stage.setTitle("JavaFX helpers example");
        stage.setScene(new Scene(new StackPane(node), 400, 200));
        stage.show();
    }

    public static void main(String[] args) {
        // launch creates an Example and calls start on the JavaFX thread.
        launch(args);
    }
}
