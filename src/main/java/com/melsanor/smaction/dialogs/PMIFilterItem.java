/*
 * Holds one row of the PMI filter table: a fixed index and label, plus a Boolean check flag and an
 * Integer tri-state value that the table model changes through the setters.
 */
package com.melsanor.smaction.dialogs;

class PMIFilterItem {


	private final PMIFilterOptionsPage page;
	
	/**
	 * The index travels with the item when the table reorders its items.
	 */
	public PMIFilterItem(PMIFilterOptionsPage page, int index, String label, Boolean checked, Integer state) {
		this.page = page;
        this.index = index;
        this.label = label;
        this.checked = checked;
        this.state = state;
    }

    public int getIndex() {
        return this.index;
    }

    public String getLabel() {
        return this.label;
    }

    public Boolean getChecked() {
        return this.checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public Integer getState() {
        return this.state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    private int index;
    private String label;
    private Boolean checked;
    private Integer state;

}
