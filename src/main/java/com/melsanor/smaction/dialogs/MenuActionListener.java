package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MenuActionListener implements ActionListener
{
	private final SMVueLightDialog dialog;

	MenuActionListener(SMVueLightDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent ae)
	{
		// The do-while decrements first, so the scan starts at the last item; i ends at -1 when
		// the source is not in the list.
		int i = dialog.menuItems.size();

		// Find the index of the menu item that fired the event.
		do
		{
			i --;
		}
		while (i >= 0 && (ae.getSource() != dialog.menuItems.elementAt(i)));

		if (i >= 0)
		{
			// With no selection only items 0 and 1 act; any other item returns before
			// applyToActionOf and hidePopupOf.
			if (dialog.getSelectedIndex() < 0)
			{
				switch (i)
				{
				case 0:
					{
						int index = dialog.getLightProfile().addLight();

						// The new light goes where the popup was opened, mapped onto the sphere,
						// and starts white.
						dialog.getLightProfile().setLightPosition(index,
							LightInputListener.spherePointOf(new LightInputListener(dialog),
								dialog.getLastPoint()));

						dialog.getLightProfile().setColor(index,
							Color.white.getRGB());
					}

					break;

				case 1:
					dialog.resetConfiguration();
					break;

				default:
					return;
				}
			}
			else
			{
				// Starts as the current position, so the colour item writes the light's own
				// position back.
				PAN_CtlPoint newPosition = dialog.getLightProfile().getPosition(
					dialog.getSelectedIndex());
				
				switch (i)
				{
				case 2:
					dialog.getLightProfile().removeLight(dialog.getSelectedIndex());
					dialog.selectIndex(-1);
					break;

				case 3:
					dialog.chooseColor(dialog.getSelectedIndex());
					break;

				case 4:
					// Move to the front
					newPosition = new PAN_CtlPoint(0, 0, 1.0);
					break;

				case 5:
					// Move to the left
					newPosition = new PAN_CtlPoint(-1.0, 0, 0);
					break;

				case 6:
					// Move to the right
					newPosition = new PAN_CtlPoint(1.0, 0, 0);
					break;

				case 7:
					// Move to the top
					newPosition = new PAN_CtlPoint(0, 1.0, 0);
					break;

				case 8:
					// Move to the bottom
					newPosition = new PAN_CtlPoint(0, -1.0, 0);
					break;

				default:
					return;
				}

				// A removed light leaves no selection (-1): there is no position to write then.
				if (i != 2)
					dialog.getLightProfile().setLightPosition(
						dialog.getSelectedIndex(), newPosition);
			}

			dialog.applyToAction();

		}

		// Reached whether or not a menu item matched; the default cases return before this.
		dialog.hidePopup();
	}
}
