package com.nornezo.promotion.player.PlayerBehavior;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/** Carries out what the behaviour manager decides; the screen that plays implements it. */
public interface AppBehaviorManagerDelegate {

	VO_OSMP_RETURN_CODE handleBehaviorEvent(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID nID, String str);
}
