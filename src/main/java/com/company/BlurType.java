/*
 * Maps each constant to a newly built JavaFX blur effect, configured from up to three numbers
 * stored by its constructor. Three-number constants feed width, height and iteration count to a
 * BoxBlur, one-number constants feed a radius to a GaussianBlur, and constants without numbers use
 * the library defaults.
 */
package com.company;

import javafx.scene.effect.BoxBlur;
import javafx.scene.effect.Effect;
import javafx.scene.effect.GaussianBlur;

public enum BlurType {
    BOX(){
        @Override
        public Effect getBlur() {
            return new BoxBlur();
        }
    },
    BOX_LIGHT(10,10,3){
        @Override
        public Effect getBlur() {
            // The iteration count is cast to int, so 3.0 becomes 3.
            return new BoxBlur(getI(),getI1(),(int)getI2());
        }
    },
    BOX_HEAVY(40,40,3){
        @Override
        public Effect getBlur() {
            return new BoxBlur(getI(),getI1(),(int)getI2());
        }
    },
    GAUSSIAN(){
        @Override
        public Effect getBlur() {
            return new GaussianBlur();
        }
    },
    GAUSSIAN_LIGHT(5) {
        @Override
        public Effect getBlur() {
            return new GaussianBlur(getI());
        }
    },
    GAUSSIAN_HEAVY(40) {
        @Override
        public Effect getBlur() {
            return new GaussianBlur(getI());
        }
    };

    private double first, second, third;

    BlurType(double f, double s, double t){
        first=f; second=s; third=t;
    }
    BlurType(double f){
        this.first=f;
    }
    BlurType(){
    }

    public double getI() {
        return first;
    }

    public double getI1() {
        return second;
    }

    public double getI2() {
        return third;
    }

    /**
     * Every constant overrides this, so the exception only fires for a constant that does not.
     */
    public Effect getBlur(){
        throw new UnsupportedOperationException("Please specify effect");
    }
}
