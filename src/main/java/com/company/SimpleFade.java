/*
 * Wraps a JavaFX FadeTransition that fades a node's opacity between two values, and keeps a
 * boolean property in step with the transition's status. The flag is changed by play(), stop(),
 * the finished handler and a status listener. Each change of the flag from false to true starts
 * every registered on-play action on its own daemon thread. changeIfLowerThan needs a node to be
 * set first, since it reads that node's current opacity.
 */
package com.company;

import java.util.LinkedHashSet;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.util.Duration;

public class SimpleFade {

    //region Fields
    private FadeTransition fadeTransition;
    private Node node;
    private LinkedHashSet<Runnable> onPlayActions = new LinkedHashSet<>();
    private BooleanProperty isPlayingProperty;
    //endregion


    //region Constructors
    public SimpleFade(int duration, Node node, double from, double to) {
        // Builds the transition first, so the node is attached to an already configured fade.
        this(duration, from, to);
        setNode(node);
    }


    public SimpleFade(int duration, double from, double to) {

        // The int duration is taken as milliseconds.
        fadeTransition = new FadeTransition(Duration.millis(duration));

        fadeTransition.setOnFinished(actionEvent -> isPlayingProperty().set(false));
        fadeTransition.setFromValue(from);
        fadeTransition.setToValue(to);


        // When play() has already set the flag, RUNNING brings no change of value, so the actions
        // are not started a second time.
        fadeTransition.statusProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == Animation.Status.PAUSED || newValue == Animation.Status.STOPPED) {
                isPlayingProperty().set(false);
            } else if (newValue == Animation.Status.RUNNING) {
                isPlayingProperty().set(true);
            }
        });

        // Registered first in the LinkedHashSet, so this action runs before later ones are started;
        // it brings the flag back in line with the status on the FX thread, so a fade stopped or
        // finished before it runs stays not playing. Each action gets its own daemon thread on
        // every false-to-true change of the flag.
        addOnPlayingAction(() -> Platform.runLater(() -> isPlayingProperty().set(isRunning())));


    }

    //endregion


    //region Public Methods
    public void addOnPlayingAction(Runnable eventRunnable) {
        // The listener reacts only to later false-to-true changes, so an action added while
        // playing is started here at once.
        if (isPlayingProperty().get()) {
            Thread thread = new Thread(eventRunnable);
            thread.setName(eventRunnable.toString());
            thread.setDaemon(true);
            thread.start();
        }
        // A Runnable instance that is already present is kept once, in its first position.
        onPlayActions.add(eventRunnable);
    }

    public void setFrom(double value) {
        fadeTransition.setFromValue(value);
    }

    public void play() {

        // Setting the flag before play() starts the actions before the transition runs.
        isPlayingProperty().set(true);


        fadeTransition.play();
    }

    public void stop() {

        // stop() moves the status to STOPPED, and the listener then sets false again, which fires
        // no event.
        isPlayingProperty.set(false);
        fadeTransition.stop();
    }


    public boolean changeIfLowerThan(double opacity) {
        boolean isLower = getNode().getOpacity() < opacity;
        if (isLower) {
            // For example, with opacity 0.3 and a limit of 0.5, the fade will start from 0.3 and
            // the method returns true. An equal opacity returns false.
            fadeTransition.setFromValue(getNode().getOpacity());
        }
        return isLower;
    }

    public boolean isPlaying() {
        if (isPaused() || isStopped()) {
            return false;
        } else if (!isRunning()) {
            // Status may not be updated yet; fall back to the flag set by play()
            return isPlayingProperty().get();
        } else {
            return true;
        }

    }

    public boolean isPaused() {
        return fadeTransition.getStatus() == Animation.Status.PAUSED;
    }

    public boolean isStopped() {
        return fadeTransition.getStatus() == Animation.Status.STOPPED;
    }

    public boolean isRunning() {
        return fadeTransition.getStatus() == Animation.Status.RUNNING;
    }

    public void pause() {
        if (isPlaying()) {
            // A PAUSED status makes the listener clear the flag.
            fadeTransition.pause();
        }
    }
    //endregion


    //region Getters/Setters
    public FadeTransition getFadeTransition() {
        // Status changes made directly on the returned transition still update the flag through
        // the status listener.
        return fadeTransition;
    }

    public void setNode(Node node) {
        fadeTransition.setNode(node);
    }

    public Node getNode() {
        return fadeTransition.getNode();
    }

    public void setDuration(Duration duration) {
        fadeTransition.setDuration(duration);
    }

    public BooleanProperty isPlayingProperty() {
        // Created lazily; the constructor's first addOnPlayingAction call creates it while the
        // status is STOPPED, so it starts false.
        if (this.isPlayingProperty == null) {
            isPlayingProperty = new SimpleBooleanProperty(isRunning());
            isPlayingProperty.addListener((observable, oldValue, newValue) -> {
                if (newValue) {

                    if (!onPlayActions.isEmpty()) {


                        // Threads are started in insertion order but run concurrently.
                        for (Runnable onPlayAction : onPlayActions) {
                            Thread thread = new Thread(onPlayAction);
                            thread.setName(onPlayAction.toString());
                            thread.setDaemon(true);
                            thread.start();
                        }
                    }

                }
            });
        }
        return isPlayingProperty;
    }
    //endregion
}
