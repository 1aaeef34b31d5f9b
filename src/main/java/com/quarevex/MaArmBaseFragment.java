/*
 * Base for arm-state panels: subclasses store an alarm state and redraw for a given state, and
 * updateArea does nothing unless overridden.
 */
package com.quarevex;

public abstract class MaArmBaseFragment extends MaBaseFragment {
    protected final int LOADING_ANIM_DISMISS = 0;//隐藏loading动画
    protected final int LOADING_ANIM_SHOW = 1;//显示loading动画

    public MaArmBaseFragment() {
        super();
    }

    public abstract void setAlarmState(int s32AlarmState);

    public abstract void setAlarmStateView(int s32AlarmState);

    public void updateArea(){

    }
}
