package com.solraria.car.control;

import com.solraria.ContiSIMService.hce.R;

/**
 * String resource ids used by the library.
 */
public final class StringIds
{
	public static final int errorMessage = R.string.errorMessage;

}
