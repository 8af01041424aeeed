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
		int i = SMVueLightDialog.getMenuItems(dialog).size();

		// Find the index of the menu item that fired the event.
		do
		{
			i --;
		}
		while (i >= 0 && (ae.getSource() != SMVueLightDialog.getMenuItems(dialog).elementAt(i)));

		if (i >= 0)
		{
			// With no selection only items 0 and 1 act; any other item returns before
			// applyToActionOf and hidePopupOf.
			if (SMVueLightDialog.selectedIndexOf(dialog) < 0)
			{
				switch (i)
				{
				case 0:
					{
						int index = SMVueLightDialog.lightProfileOf(dialog).addLight();

						// The new light goes where the popup was opened, mapped onto the sphere,
						// and starts white.
						SMVueLightDialog.lightProfileOf(dialog).setLightPosition(index,
							LightInputListener.spherePointOf(SMVueLightDialog.listenerOf(dialog),
								SMVueLightDialog.lastPointOf(dialog)));

						SMVueLightDialog.lightProfileOf(dialog).setLightColor(index,
							Color.white.getRGB());
					}

					break;

				case 1:
					SMVueLightDialog.resetConfigurationOf(dialog);
					break;

				default:
					return;
				}
			}
			else
			{
				// Starts as the current position, so the colour item writes the light's own
				// position back.
				PAN_CtlPoint newPosition = SMVueLightDialog.lightProfileOf(dialog).getLightPosition(
					SMVueLightDialog.selectedIndexOf(dialog));
				
				switch (i)
				{
				case 2:
					SMVueLightDialog.lightProfileOf(dialog).removeLight(SMVueLightDialog.selectedIndexOf(dialog));
					SMVueLightDialog.selectIndexOf(dialog, -1);
					break;

				case 3:
					SMVueLightDialog.chooseColorOf(dialog, SMVueLightDialog.selectedIndexOf(dialog));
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

				SMVueLightDialog.lightProfileOf(dialog).setLightPosition(
					SMVueLightDialog.selectedIndexOf(dialog), newPosition);
			}

			SMVueLightDialog.applyToActionOf(dialog);

		}

		// Reached whether or not a menu item matched; the default cases return before this.
		SMVueLightDialog.hidePopupOf(dialog);
	}
}
