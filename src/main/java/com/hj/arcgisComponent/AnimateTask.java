/*
 * TimerTask that flips a graphic's visibility on each run, so repeated scheduling makes it blink.
 */
package com.hj.arcgisComponent;

import com.esri.arcgisruntime.mapping.view.Graphic;

import java.util.TimerTask;

public class AnimateTask extends TimerTask {

    private Graphic graphic;
    public AnimateTask(Graphic graphic){
        this.graphic=graphic;
    }
    @Override
    public void run() {
        graphic.setVisible(!graphic.isVisible());
    }
}
