package com.zennera.wheresmystaff.ui.cards;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

public class ChildFader {
	private ViewGroup container;
	private boolean animating = false;

	public ChildFader(View view) {
		this.container = (ViewGroup)view;
	}

	public ViewGroup getContainer() {
		return container;
	}

	/**
	 * Steps through the children from index every 200 ms, fading each out and the previous one
	 * back in. Past the last child, it restores that child and starts again at 0 while rounds stays
	 * above zero, so rounds counts the remaining rounds.
	 */
	public void fadeChildren(final int rounds, final int index) {
		if(!this.animating) {
			if(index != container.getChildCount()) {
				// If this is not the last item, fade it out and fade the previous one in
				container.getChildAt(index).animate().alpha(0).setDuration(200).start();
				if(index > 0)
					container.getChildAt(index - 1).animate().alpha(1).setDuration(200).start();

				new Handler().postDelayed(
						( ) -> { fadeChildren(rounds, index + 1); },
						200
				);
			} else {
				// Past the last item: fade the last one back in and start the next round
				container.getChildAt(container.getChildCount() - 1).animate().alpha(1).setDuration(200).start();

				if(rounds > 0)
					fadeChildren(rounds - 1, 0);
			}
		}
	}

}
