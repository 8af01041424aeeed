/*
 * Tables net entities together with a computed Pin List column. Headers for the other columns come
 * from the attribute definitions, and BaseTableModel supplies their values. At construction, pins
 * are indexed by page number and then by their Net attribute. Each row's pin list is therefore the
 * pins on the same page whose Net equals the row entity's name.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.ecadaction.BaseTableModel;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityDefinitionAttribute;
import com.melsanor.util.IntHashtable;

import java.util.HashMap;
import java.util.Vector;

class PinTableModel extends BaseTableModel {
    
    private final ContainerDialog owner;
    /**
     * Page number maps to a HashMap, which maps a net name to a Vector of pins in input order.
     */
    private IntHashtable entitiesByPageAndNet;
    /**
     * Index of the Pin List column. It is 1, or 2 when the first attribute is Page. Example:
     * attributes Page, Name, Type give the columns Page, Name, Pin List, Type.
     */
    private int pinColumn;
    
    PinTableModel(ContainerDialog owner, Vector propertyNames, Vector entList, Vector pinList) {
        this.owner = owner;
        entitiesByPageAndNet = new IntHashtable();
        pinColumn = 1;
        initColumns(propertyNames, entList, pinList);
    }

    /**
     * Builds one more column than there are attributes. At least one attribute is required because
     * element 0 is read. Names and titles are identical, and suffixes stay null for the pin column
     * and for attributes without a suffix.
     */
    private void initColumns(Vector attributes, Vector entList, Vector pinList) {
        int colNum = attributes.size();
        colNum++;
        String[] columnNames = new String[colNum];
        String[] columnTitles = new String[colNum];
        String[] columnSuffixes = new String[colNum];
        if (((Vue2DEntityDefinitionAttribute)attributes.elementAt(0)).getName().equals("Page")) {
            pinColumn++;
        }
        for (int i = 0; i < colNum; i++) {
            String title = "";
            if (i == pinColumn) {
                title = "Pin List";
            } else {
                Vue2DEntityDefinitionAttribute aDef = null;
                // Past the pin column the attribute index is shifted down by one to skip the
                // inserted column.
                if (i > pinColumn) {
                    aDef = (Vue2DEntityDefinitionAttribute)attributes.elementAt(i-1);
                } else {
                    aDef = (Vue2DEntityDefinitionAttribute)attributes.elementAt(i);
                }
                title = aDef.getName();
                if (aDef.hasSuffix()) {
                    columnSuffixes[i] = aDef.getSuffix();
                }
            }
            columnNames[i] = title;
            columnTitles[i] = title;
        }
        super.setAttributeNames(columnNames);
        super.setHeaders(columnTitles);
        super.setSuffixes(columnSuffixes);
        super.setEntities(entList);
        indexEntities(pinList);
    }
    
    /**
     * The pin list is rebuilt from the index on each call.
     */
    public Object getValueAt(int row, int column) {
        if (column == pinColumn) {
            return pinListFor(getEntities().elementAt(row));
        } else {
            return super.getValueAt(row, column);
        }
    }
    
    public Object getComparableValueAt(int row, int column) {
        // The pin list column sorts on its text.
        if (column == pinColumn) {
            return getValueAt(row, column);
        } else {
            return super.getComparableValueAt(row, column);
        }
    }
    
    /**
     * Joins pin display names with single spaces. Example: pins named 1, 2 and 3 give "1 2 3".
     * Pins with an empty display name are left out. An empty string is returned when the page has
     * no table or the net has no pins.
     */
    private String pinListFor(Object obj) {
        StringBuffer sb = new StringBuffer();
        Vue2DEntity ent = (Vue2DEntity)obj;
        int page = ent.getPageNumber();
        HashMap pageTable =  (HashMap)entitiesByPageAndNet.get(page);
        if (pageTable == null) {
            return sb.toString();
        }
        String net = ent.getName();
        Vector pinList = (Vector)pageTable.get(net);
        if (pinList != null) {            
            for (int j = 0; j < pinList.size(); j++) {
                Vue2DEntity pin = (Vue2DEntity)pinList.elementAt(j);
                String pinName = pin.getDisplayName();
                if (pinName.length() > 0) {
                    sb.append(pinName);
                    if (j < pinList.size() - 1) {
                        sb.append(" ");
                    }
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * A page table is created for every pin's page, even when the pin has no Net. Pins without a
     * Net are not indexed.
     */
    private void indexEntities(Vector pinList) {        
        for (int i = 0; i < pinList.size(); i++) {
            Vue2DEntity pin = (Vue2DEntity)pinList.elementAt(i);
            int pgNum = pin.getPageNumber();
            HashMap pageTable = (HashMap)entitiesByPageAndNet.get(pgNum);
            String net = (String)pin.getAttribute("Net");
            if (pageTable == null) {
                pageTable = new HashMap();
                entitiesByPageAndNet.put(pgNum, pageTable);
            }
            if (net != null) {
                Vector pinList2 = (Vector)pageTable.get(net);
                if (pinList2 == null) {
                    pinList2 = new Vector();
                    pageTable.put(net, pinList2);
                }
                pinList2.addElement(pin);
            }
        }
    }
    
}
