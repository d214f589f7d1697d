package com.nornezo.promotion.player.PlayerBehavior;

/**
 * The app's rules for its player: the options of the behaviour file (appcfg.xml), and what the
 * app does when the player reports an event or an error code. What it decides goes to the
 * delegate.
 */
public interface AppBehaviorManager {

	/** What the app is told to do with its playback. */
	enum APP_BEHAVIOR_EVENT_ID {
		APP_BEHAVIOR_STOP_PLAY,
		APP_BEHAVIOR_CONTINUE_PLAY,
		APP_BEHAVIOR_PAUSE_PLAY,
		APP_BEHAVIOR_SWITCH_ENGINE
	}

	/** One option of the behaviour file: select is 1 when it is on. */
	class OptionItem {
		private final int select;

		public OptionItem(int select) {
			this.select = select;
		}

		public int getSelect() {
			return select;
		}
	}

	/** Reads the options of the behaviour file; a missing or unreadable file leaves them all off. */
	void loadCfgFile(String filePath);

	void setDelegate(AppBehaviorManagerDelegate delegate);

	/** The option of that AppBehaviorManagerImpl.OPTION_ID value. */
	OptionItem getOptionItemByID(int id);

	/** 1 when the call that returned the code failed (the delegate is told to stop), else 0. */
	int processReturnCode(String description, int returnCode);

	/** Takes a player event (CPlayer.APP_UI_EVENT_ID value); 1 when it stopped playback, else 0. */
	int processEvent(int eventId, int param1, int param2, Object obj);
}
