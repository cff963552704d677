package com.norvilix.android;

import android.content.Context;

import com.norvilix.android.athletics.AthleticEvent;

import java.util.ArrayList;

public class EventInfoAdapter extends EventAdapter {

	/**
	 * The superclass still reads the wager tables before the set is cleared.
	 */
	public EventInfoAdapter(Context context, int textViewResourceId, ArrayList<AthleticEvent> items) {
		super(context, textViewResourceId, items);
		// no event is shown as already wagered on in this list
		eventIdsWithWagers.clear();
	}

}
