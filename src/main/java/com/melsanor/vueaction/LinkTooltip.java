/*
 * Shows a delayed tip window that describes the link under the pointer. Callers pass pointer
 * movement to update, which either restarts a one-shot show timer or, when asked, shows the tip at
 * once. hide, the hide timer and dispose stop both timers and hide the window. The window is
 * created on the first show and placed just below and to the right of the point. Its text comes
 * from the link's description, or failing that from a DOC or NOTE entry in the link's target.
 */
package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_LINK;
import com.melsanor.gui.CTimer;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.SMessageWindow;
import com.melsanor.util.Messages;

import java.awt.Component;
import java.awt.Point;
import java.util.StringTokenizer;

//Controls the display of link tips
class LinkTooltip {
	private final VueActionBookmarks bookmarks;

	CTimer showTimer;
	CTimer hideTimer;
	SMessageWindow tipWindow;
	/**
	 * Link and client point that the next show uses; update sets them before it starts the show
	 * timer.
	 */
	PAN_LINK link;
	PAN_CtlPoint point;

	public LinkTooltip(VueActionBookmarks bookmarks, int showDelay,    int hideDelay) {
		this.bookmarks = bookmarks;
		showTimer = null;
		hideTimer = null;
		tipWindow = null;
		link = null;
		point = null;

		// Both timers fire only once, and restarting one resets its delay instead of queuing a
		// second firing.
		showTimer = GUIFactory.createTimer(showDelay, new TooltipShowListener(this));
		showTimer.setRepeats(false);

		hideTimer = GUIFactory.createTimer(hideDelay, new TooltipHideListener(this));
		hideTimer.setRepeats(false);
	}

	public void update(PAN_LINK link, PAN_CtlPoint point, boolean immediate) {
		if (link == null) {
			// we've moved off the link; hide
			hide();

		} else if (this.link == link) {
			// we've moved onto a new point on an existing link
			if (tipWindow != null    &&   tipWindow.isVisible()) {
			// window is visible-delay     hiding
			hideTimer.restart();

			} else {
				// show after a delay
				this.point = point;
				// Only the point changes, so the pending show places the tip at the newest pointer
				// position.
				showTimer.restart();
			}
		} else {
			// we've moved onto a new link
			this.link = link;
			this.point = point;

			// hide
			hide();

			// Immediate display skips the show delay; the hide above has already stopped any
			// pending timers.
			if (immediate) {
				// show immediately-no delay
				this.link = link;    this.point = point;
				show();

			} else {
				// show after a delay
				showTimer.restart();
			}
		}
	}

	public void hide() {
		showTimer.stop();
		hideTimer.stop();

		if (tipWindow != null) {
			tipWindow.setVisible(false);
		}
	}

	//Shown via a timer or immediately
	private void show() {
		Component parent = bookmarks.getPerformer().getClientArea();

		if (tipWindow != null) {
			tipWindow.setVisible(false);

		} else {
			//Lazily created
			try {
				// A failed creation is logged and leaves tipWindow null, so this show draws
				// nothing and a later show tries again.
				tipWindow = new SMessageWindow(parent);

			} catch (Throwable ex) {
				Messages.debugMsg(20, "Unable to create tool tip");
			}
		}

		if (tipWindow != null) {
			Point pt = parent.getLocationOnScreen();
			
			// The offsets are added to the parent's screen origin: with the parent at (100, 200)
			// and point (30, 40), the tip appears at (135, 245).
			int yOffset = 5;   int xOffset = yOffset;

			pt.x += point.x + xOffset;
			pt.y += point.y + yOffset;

			String text = getLinkText(link);

			if (text != null) {
				//Only show if we know what we want to say
				tipWindow.setText(text);
				tipWindow.setLocation(pt);
				tipWindow.setVisible(true);
				// The hide timer starts only when a tip is actually shown, and it removes the tip
				// after hideDelay.
				hideTimer.restart();
			}
		}
	}

	/**
	 * Returns the description when it is non-empty. Otherwise it scans the target as alternating
	 * name and value tokens split on '=' and '&'; for "DOC=plan&X=1" the result is "plan". Returns
	 * null when nothing matches.
	 */
	private String getLinkText(PAN_LINK link) {
		if (link == null) {
			return null;
		}

		String result = null;
		String desc = link.getDescription();

		if (desc != null    &&   desc.length() > 0) {
			result = desc;

		} else {
			String target = link.getTarget();

			StringTokenizer tokens = new StringTokenizer(target, "=&");
			String name = null;   String value = null;

			while (tokens.hasMoreTokens()) {
				name = tokens.nextToken();
				// A trailing name without a value gets null, so a final DOC gives null and a final
				// NOTE is skipped.
				if (tokens.hasMoreTokens()) {
					value = tokens.nextToken();

				} else {
					value = null;
				}

				if (name.equalsIgnoreCase("DOC")) {
					result = value;
					break;

				} else if (name.equalsIgnoreCase("NOTE") && value != null) {
					String[] noteFields = VueActionBookmarks.accessNoteFields(bookmarks, value);
					String tip = noteFields[0];

					// An empty first note field falls back to the fourth; if that is also null,
					// the scan moves on to the next pair.
					if (tip == null   ||   tip.length() == 0) {
						tip = noteFields[3];
					}

					if (tip != null) {
						// Long tips are cut, so a 60-character note becomes its first 50
						// characters followed by "...".
						if (tip.length() > 50) {
							tip = tip.substring(0, 50) + "...";
						}

						result = tip;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Unlike hide, this also disposes the tip window.
	 */
	public void dispose() {
		showTimer.stop();   hideTimer.stop();

		if (tipWindow != null) {
			tipWindow.setVisible(false);
			tipWindow.dispose();
		}
	}

	static void showFromTimer(LinkTooltip tooltip) {
		tooltip.show();
	}
}
