/*
 * Lists the screens or sources a playback page can be opened from, each with a fixed int code 1 to
 * 7 that value() returns and valueOf(int) turns back into a constant.
 */
package com.velbeno.alpha.ningxia.model.enums;

/**
 * 播放页面来源
 */
public enum PlayFrom {
	/**本地下载内容*/
	Load(1),
	/**直播*/
	Live(2),
	/**时尚来宾*/
	Fashion(3),
	/**动感短视*/
	ShortVideo(4),
	/**谈天说地*/
	Series(5),
	/**教育竞技*/
	Variety(6),
	/**腾达体验*/
	Move(7);

	private int value = 0;
	private PlayFrom(int value) {
		this.value = value;
	}
	/**
	 * int转枚举，未知值返回 Move
	 */
	public static PlayFrom valueOf(int i) {
		PlayFrom ret = null;
		// For x from 1 to 7, valueOf(x).value() gives back x; any other x, such as 0 or 8, yields
		// Move, whose code is 7.
		switch(i) {
			case 1:
				ret = Load;
				break;
			case 2:
				ret = Live;
				break;
			case 3:
				ret = Fashion;
				break;
			case 4:
				ret = ShortVideo;
				break;
			case 5:
				ret = Series;
				break;
			case 6:
				ret = Variety;
				break;
			case 7:
				ret = Move;
				break;
			default:
				ret = Move;
				break;
		}
		return ret;
	}
	/**
	 * int value
	 */
	public int value() {
		return this.value;
	}
}
