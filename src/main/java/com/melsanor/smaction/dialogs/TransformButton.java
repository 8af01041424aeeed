package com.melsanor.smaction.dialogs;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.gui.CButton;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Button that steps a rotation, scale or translation, either into the dialog's fields or straight
 * onto the selected entities.
 */
class TransformButton implements MouseListener, ActionListener
{
	private CButton button;
	private String key;
	private int flags;
	private final SMVueTransformDialog dialog;

	public TransformButton(SMVueTransformDialog dialog, String key, int flags)
	{
		this.dialog = dialog;

		button = GUIFactory.createButton();
		this.key = key;
		button.addMouseListener(this);
		button.addActionListener(this);
		// stateKey reads only key, so the initial icon can be set before flags is assigned.
		SMVueTransformDialog.setButtonIcon(dialog, button, stateKey(false));
		this.flags = flags;
	}

	private CButton getButton()
	{
		return button;
	}

	private void setButtonEnabled(boolean enabled)
	{
		getButton().setEnabled(enabled);
	}

	private String stateKey(boolean pressed)
	{
		// Example: key "KEY" gives "KEY_ON" or "KEY_OFF".
		return key + "_" + (pressed ? "ON" : "OFF");
	}

	private String tooltipKey(boolean pressed)
	{
		// The unpressed state shows the shared "READY" string, not a per-button one.
		return
			dialog.getResourceString(pressed ? key + "_TOOLTIP" : "READY");
	}
	
	//*************************************************************************
	//************************************** Implementation of ActionListener
	//*************************************************************************

	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == getButton())
		{
			onButtonActivated();
		}
	}

	// Translates those button presses into actions.
	private void onButtonActivated()
	{
		// When the mode check box is selected only the input fields are
		// updated; otherwise the transform is applied to the entities.
		if (SMVueTransformDialog.getModeCheckBox(dialog).isSelected())
		{
			// Mode selected: only fields update. Otherwise the step is applied to the entities.
			refreshTransformFields();
		}
		else
		{
			applyTransformMatrix();
		}
	}

	private void refreshTransformFields()
	{
		// Disabled buttons do nothing.
		if (!getButton().isEnabled()) return;

		PAN_CtlPoint bufferA = new PAN_CtlPoint();
		PAN_CtlPoint bufferB = new PAN_CtlPoint();
		PAN_CtlPoint result;

		// Set up the correct button and operation.
		if ((flags & 0x4000) != 0)
		{
			// This must be some rotation button.
			result = SMVueTransformDialog.getRotationAxis(dialog,
				flags, bufferB);

			result.scale(SMVueTransformDialog.getRotationStep(
				dialog));

			// Now take the current values into account.
			SMVueTransformDialog.getRotationValues(dialog,
				bufferA);

			// Compose two vectors together.
			result.add(bufferA, 1.0);

			// Apply transform to the fields.
			SMVueTransformDialog.getRotationXField(dialog).setText(dialog.formatNumber(
				SMVueTransformDialog.toDisplayUnits(dialog, result.x),
				2));

			SMVueTransformDialog.getRotationYField(dialog).setText(dialog.formatNumber(
				SMVueTransformDialog.toDisplayUnits(dialog, result.y),
				2));

			SMVueTransformDialog.getRotationZField(dialog).setText(dialog.formatNumber(
				SMVueTransformDialog.toDisplayUnits(dialog, result.z),
				2));
		}
		else if ((flags & 0x2000) != 0)
		{
			// This must be the scaling button.
			double scaleTotal = SMVueTransformDialog.getScaleStep(
				dialog) + 1.0;
			bufferA.setPoint(1.0, 1.0, 1.0);

			// Only exactly 8194 (0x2002) scales up; every other scale flag scales down. With a
			// step of 0.1, up is x1.1 and down is about x0.909.
			if (flags == 8194)
			{
				// Scale up.
				bufferA.scale(scaleTotal);
			}
			else
			{
				// Scale down.
				bufferA.scale(1.0/scaleTotal);
			}

			// Now take the current values into account.
			SMVueTransformDialog.getScaleValues(dialog,
				bufferB);

			// Compose two steps together.
			bufferA.scale(bufferB);

			// Apply transform to the fields.
			SMVueTransformDialog.getScaleField(dialog).setText(
				dialog.formatNumber(
				SMVueTransformDialog.toDisplayUnits(
					dialog, bufferA.x)));
		}
		else if ((flags & 0x1000) != 0)
		{
			// This must be a translation button.
			result = SMVueTransformDialog.getRotationAxis(dialog,
				flags, bufferA);

			result.scale(SMVueTransformDialog.getTranslationStep(
				dialog));

			// Now take the current values into account.
			SMVueTransformDialog.getTranslationValues(dialog,
				bufferB);

			// Compose two vectors together.
			result.add(bufferB, 1.0);

			// Apply transform to the fields.
			SMVueTransformDialog.getTranslationXField(dialog).setText(dialog.formatNumber(
				SMVueTransformDialog.toDisplayUnits(dialog, result.x)));

			SMVueTransformDialog.getTranslationYField(dialog).setText(dialog.formatNumber(
				SMVueTransformDialog.toDisplayUnits(dialog, result.y)));

			SMVueTransformDialog.getTranslationZField(dialog).setText(dialog.formatNumber(
				SMVueTransformDialog.toDisplayUnits(dialog, result.z)));
		}

		// Runs even when no operation bit is set, re-applying the current field values.
		SMVueTransformDialog.applyFieldValues(dialog);
	}

	private void applyTransformMatrix()
	{
		// Otherwise, do the operation ourself.
		VueEntity[] ents =
			SMVueTransformDialog.getSelectedEntities(dialog);

		// Nothing to transform.
		PAN_CtlRange box = Vue3DUtil.getBoundingBox(ents);
		// A null box means no entities to transform.
		if (box == null)
		{
			return;
		}

		// This point will be where we implement our scaling and rotating.
		PAN_CtlPoint center = box.center();
		HMatrix mat = null;

		// Generate a transformation matrix depending on the button
		// pressed.
		if ((flags & 0x4000) != 0)
		{
			// Apply the rotation.
			PAN_CtlPoint rotation = new PAN_CtlPoint();
			SMVueTransformDialog.getRotationAxis(dialog,
				flags, rotation);

			rotation.scale(SMVueTransformDialog.getRotationStep(
				dialog));

			mat = SMVueTransformDialog.createRotationMatrix(dialog,
				center, rotation);

		}
		else if ((flags & 0x2000) != 0)
		{
			// Apply the scaling.
			PAN_CtlPoint factors =
				new PAN_CtlPoint(1.0, 1.0, 1.0);

			double scaleTotal =
				SMVueTransformDialog.getScaleStep(dialog) + 1.0;

			if (flags == 8194)
			{
				// Scale up.
				factors.scale(scaleTotal);
			}
			else
			{
				// Scale down.
				factors.scale(1.0/scaleTotal);
			}

			mat = SMVueTransformDialog.createScaleMatrix(dialog,
				center, factors);
		}
		else if ((flags & 0x1000) != 0)
		{
			// Apply the translation.
			PAN_CtlPoint translation = new PAN_CtlPoint();
			SMVueTransformDialog.getRotationAxis(dialog,
				flags, translation);

			translation.scale(SMVueTransformDialog.getTranslationStep(
				dialog));

			mat = SMVueTransformDialog.createTranslationMatrix(dialog,
				translation);

		}

		// All movement buttons apply in here, but only if the
		// matrix is valid and there is something to transform.
		if (mat != null && !mat.isIdentity())
		{
			HMatrix parentMat = HMatrix.IDENTITY();

			for (int i = 0; i < ents.length; i ++)
			{
				// Reloaded from mat on each pass, since the previous pass replaced parentMat with
				// a product.
				parentMat.setMatrix(mat);
				
				// The adjusted step is multiplied onto the entity's existing user transform, so it
				// builds on that transform instead of replacing it.
				parentMat =
				SMVueTransformDialog.adjustForEntity(dialog,
					ents[i], parentMat).mult(
					ents[i].getEntityTransform()
					.getUserTransform(null));

				ents[i].getEntityTransform()
					.setUserTransform(parentMat);
			}

		}
	}

	//*************************************************************************
	//****************************************** Implementation of MouseListener
	//*************************************************************************

	public void mouseClicked(MouseEvent me)
	{
	}

	public void mouseEntered(MouseEvent me)
	{
		if (me.getSource() == getButton())
		{
			SMVueTransformDialog.setButtonIcon(dialog, getButton(), stateKey(true));
			SMVueTransformDialog.getStatusLabel(dialog).setText(
				tooltipKey(true));
		}
	}

	public void mouseExited(MouseEvent me)
	{
		if (me.getSource() == getButton())
		{
			SMVueTransformDialog.setButtonIcon(dialog, getButton(), stateKey(false));
			SMVueTransformDialog.getStatusLabel(dialog).setText(
				tooltipKey(false));
		}
	}

	public void mousePressed(MouseEvent me)
	{
		// The repeat timer restarts on every press and stops on release.
		SMVueTransformDialog.setActiveButton(dialog, this);
		SMVueTransformDialog.getRepeatTimer(dialog).restart();
	}

	public void mouseReleased(MouseEvent me)
	{
		SMVueTransformDialog.setActiveButton(dialog, null);
		SMVueTransformDialog.getRepeatTimer(dialog).stop();
	}

	public void onMouseEvent(MouseEvent me)
	{
	}

	static void enableButton(TransformButton transformButton, boolean enabled)
	{
		transformButton.setButtonEnabled(enabled);
	}

	static CButton buttonOf(TransformButton transformButton)
	{
		return transformButton.getButton();
	}

	static void activate(TransformButton transformButton)
	{
		transformButton.onButtonActivated();
	}
}
