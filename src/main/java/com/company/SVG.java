package com.company;

/**
 * SVG path data, such as "M0 0 H100 V60 H0 Z", written into a node's -fx-shape style.
 */
public class SVG {
    private final String path;

    public SVG(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        // Returned unchanged; the tooltip helpers wrap it in quotes inside -fx-shape.
        return path;
    }
}
