/*
 * Stand-in for the arcgistool library's measure tool bar: a row of buttons (length, area, clear,
 * undo, redo, end). It measures nothing; the MeasureToolManager built on it listens to the buttons.
 */
package cn.sddman.arcgistool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class MeasureToolView extends LinearLayout {
    public final Button lengthButton;
    public final Button areaButton;
    public final Button clearButton;
    public final Button undoButton;
    public final Button redoButton;
    public final Button endButton;

    public MeasureToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lengthButton = addButton("测距");
        areaButton = addButton("测面");
        clearButton = addButton("清除");
        undoButton = addButton("撤销");
        redoButton = addButton("恢复");
        endButton = addButton("结束");
    }

    private Button addButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        addView(button);
        return button;
    }
}
