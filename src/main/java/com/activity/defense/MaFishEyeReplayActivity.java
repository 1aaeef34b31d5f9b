package com.activity.defense;

/**
 * 鱼眼设备录像回放：与 MaReplayActivity 相同（日历选日、服务器录像列表、时间轴、RealView 播放整幅鱼眼画面），
 * 由 MaSettingDevActivity 的回放一项打开。
 */
public class MaFishEyeReplayActivity extends MaReplayActivity {
}
