/*
 * Stand-in for the arcgistool library's MeasureToolManager: keeps the length and area units and
 * hands the tool view's button clicks to the MeasureClickListener. It measures nothing.
 */
package cn.sddman.arcgistool.manager;

import cn.sddman.arcgistool.common.Variable;
import cn.sddman.arcgistool.entity.DrawEntity;
import cn.sddman.arcgistool.listener.MeasureClickListener;
import cn.sddman.arcgistool.view.MeasureToolView;

public class MeasureToolManager {
    private Variable.Measure lengthType;
    private Variable.Measure areaType;
    private MeasureClickListener listener;
    private final DrawEntity entity = new DrawEntity();

    MeasureToolManager(MeasureToolView view) {
        view.lengthButton.setOnClickListener(v -> { if (listener != null) listener.lengthClick(); });
        view.areaButton.setOnClickListener(v -> { if (listener != null) listener.areaClick(); });
        // Clear and end pass one empty DrawEntity, and undo and redo always pass false; the
        // library passes the current drawing and whether undo or redo is possible.
        view.clearButton.setOnClickListener(v -> { if (listener != null) listener.clearClick(entity); });
        view.undoButton.setOnClickListener(v -> { if (listener != null) listener.prevClick(false); });
        view.redoButton.setOnClickListener(v -> { if (listener != null) listener.nextClick(false); });
        view.endButton.setOnClickListener(v -> { if (listener != null) listener.endClick(entity); });
    }

    public MeasureToolManager setLengthType(Variable.Measure lengthType) {
        this.lengthType = lengthType;
        return this;
    }

    public MeasureToolManager setAreaType(Variable.Measure areaType) {
        this.areaType = areaType;
        return this;
    }

    public Variable.Measure getLengthType() {
        return lengthType;
    }

    public Variable.Measure getAreaType() {
        return areaType;
    }

    public void setMeasureClickListener(MeasureClickListener listener) {
        this.listener = listener;
    }
}
