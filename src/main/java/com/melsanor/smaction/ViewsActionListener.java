package com.melsanor.smaction;

import com.melsanor.gui.CMenuItem;
import com.melsanor.gui.COptionPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.tree.CMutableTreeNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Handles the new and delete buttons and the menu item for adding a new view.
 */
class ViewsActionListener implements ActionListener
{

	private final SMActionViewViews views;

	ViewsActionListener(SMActionViewViews smActionViewViews)
	{
		views = smActionViewViews;
		
	}

	public void actionPerformed(ActionEvent e)
    {
        // Buttons 0 and 1 are the new and delete buttons; menu item name 0 also means new view.
        if (e.getSource() == SMActionViewViews.getButtons(views)[0])
            promptNewView();

        else if (e.getSource() == SMActionViewViews.getButtons(views)[1])
            deleteView(SMActionViewViews.getTreeTable(views).getSelectedRow());

        else if ((e.getSource() instanceof CMenuItem) &&
                 (((CMenuItem)e.getSource()).getName().equals(SMActionViewViews.getMenuItemNames()[0])))
        {
            promptNewView();
        }

    }

    /**
     * Prompts the user to input a unique name for a new view.
     */
    public void promptNewView()
    {
        String message = SMActionViewViews.getString(views, "ENTER_VIEW_NAME_MESSAGE");

        String dialogTitle = SMActionViewViews.getString(views, "ENTER_VIEW_NAME_TITLE");

        // If a name is entered that is unique, exit the loop and continue.
        // If the user hits cancel, abort the view operation.
        COptionPane optionPane = GUIFactory.createOptionPane();
        String viewName = null;
        while (viewName == null)
        {
            viewName = optionPane.showInputDialog(
                SMActionViewViews.getParentFrame(views), message, dialogTitle, 1);

            // Abort if cancel was hit
            if (viewName == null)
                break;

            // Check for uniqueness
            else
            {
                // An empty name makes viewName null again, so the loop prompts once more.
                if (viewName.equals(""))
                    viewName = null;
                else
                {
                    Enumeration e = SMActionViewViews.getViews(views).keys();
                    while (e.hasMoreElements())
                    {
                        String key = (String)e.nextElement();
                        if (viewName.equals(key))
                        {
                            // A duplicate name is rejected by setting viewName back to null.
                            viewName = null;
                            break;
                        }
                    }
                }
            }
        }

        // Add the view, make it visible in the tree, and update.
        if (viewName != null)
        {
            ViewInfo vi = SMActionViewViews.createView(views, viewName);
        	
            // add the view to the tree
            SMActionViewViews.addViewNode(views, vi);

            // store the view for the current page
            int viewTransPage = views.getPerformer().getPage();
            Vector pageObjects = (Vector)SMActionViewViews.getPageViews(views).get(viewTransPage);
            if (pageObjects == null)
            {
                pageObjects = new Vector();
                SMActionViewViews.getPageViews(views).put(viewTransPage,pageObjects);
            }
            pageObjects.addElement(vi);

            // select the new view, update the tree
            SMActionViewViews.selectView(views, vi);
            SMActionViewViews.updateMenu(views);
            SMActionViewViews.updateApplication(views);
        }
    }

    /**
     * Only a direct child of the root node counts as a view; anything else is ignored.
     */
    private void deleteView(int selectedRow)
    {

        CMutableTreeNode node = SMActionViewViews.getTreeTable(views).getNodeAt(selectedRow);

        // Check to make sure a view is selected
        if ((node == null) || (node.getParentNode() != SMActionViewViews.getRootNode(views)))
            return;

        // warn user that removing the object is an irreversible action.
        // if not confirmed, just return.
        String dispErrorMsg = SMActionViewViews.getString(views, "CONFIRM_DELETE");
        String dispErrorTitle = SMActionViewViews.getString(views, "AV_LONGNAME");
        // Only answer 0 (confirm) goes on to delete; any other answer keeps the view.
        if (GUIFactory.createOptionPane().showConfirmDialog(
            SMActionViewViews.getParentComponent(views), dispErrorMsg, dispErrorTitle, 2) != 0)
        {
            return;
        }
        // The tree node's row holds the ViewInfo as its user object.
        ViewInfo vi = (ViewInfo)((ViewTreeRow)node.getUserObject()).getUserObject();
        String viewName = vi.getName();

        // remove the view
        SMActionViewViews.removeView(views, SMActionViewViews.getViewStore(views), viewName);

        // Update the GUI.
        SMActionViewViews.getRootNode(views).remove(node);
        // The node's parent is cleared after removing it from the root, so it no longer counts as
        // a view row.
        node.setParentNode(null);
        SMActionViewViews.getTreeTable(views).update();

        // remove from the windows menu.
        SMActionViewViews.getViews(views).remove(viewName);
        SMActionViewViews.removeMenuItem(views, viewName);

        // Update menu & app
        SMActionViewViews.updateMenu(views);
        SMActionViewViews.updateApplication(views);
    }

}
