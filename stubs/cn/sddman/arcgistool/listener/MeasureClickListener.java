/*
 * Stand-in for the arcgistool library's MeasureClickListener: told of each tool button click.
 */
package cn.sddman.arcgistool.listener;

import cn.sddman.arcgistool.entity.DrawEntity;

public interface MeasureClickListener {
    void lengthClick();

    void areaClick();

    void clearClick(DrawEntity currentEntity);

    void prevClick(boolean canUndo);

    void nextClick(boolean canRedo);

    void endClick(DrawEntity currentEntity);
}
