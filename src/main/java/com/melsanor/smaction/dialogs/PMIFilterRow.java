/*
 * Holds one row of the PMI filter table (index, label, visible flag and integer state), which
 * PMIFilterTableModel2 reads and updates through these accessors.
 */
package com.melsanor.smaction.dialogs;

//PMIFilterDialog-specific table row.
class PMIFilterRow
{
	private int index;
	private String label;
	private Boolean checked;
	/**
	 * Uses the values 0, 1 and 2 that the table model copies into its tri-state box.
	 */
	private Integer state;
	private final SMVuePMIFilterDialog dialog;

	public PMIFilterRow(SMVuePMIFilterDialog dialog,
		int index, String str, Boolean bool2, Integer threestate)
	{
		this.dialog = dialog;

		this.index = index;
		this.label = str;
		this.checked = bool2;
		this.state = threestate;
	}

	public int getIndex()
	{
		return index;
	}

	public String getLabel()
	{
		return label;
	}

	public Boolean isChecked()
	{
		return checked;
	}

	public void setChecked(Boolean newchecked)
	{
		checked = newchecked;
	}

	public Integer getState()
	{
		return state;
	}

	public void setState(Integer newstate)
	{
		state = newstate;
	}
}
