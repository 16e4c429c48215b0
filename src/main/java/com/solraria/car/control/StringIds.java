package com.solraria.car.control;

import com.solraria.ContiSIMService.hce.R;

/**
 * String resource ids of the library's messages.
 */
public final class StringIds
{
	public static final int errorMessage = R.string.errorMessage;
	public static final int shakerNotificationTitle = R.string.shaker_notification_title;
	public static final int shakerNotificationText = R.string.shaker_notification_text;

}
