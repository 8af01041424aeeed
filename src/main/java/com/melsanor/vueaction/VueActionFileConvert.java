/*
 * Converts the current document to another format. choiceAction goes through asyncAction to
 * doAsyncAction, which fills a ConvertDialog with the file info, page range, view extents, page,
 * formats and renditions. Once the dialog is accepted, it asks before overwriting an existing
 * output file, adds markups, overlays and a Y-flipped input range for 2D options, shows a progress
 * dialog and calls convert, which subclasses may override. Any failure is reported once the
 * progress dialog is closed. Enablement depends on product conversion support and the
 * collaboration view lock.
 */
package com.melsanor.vueaction;

import com.melsanor.core.ConvertOptions;
import com.melsanor.core.ConvertOptions2D;
import com.melsanor.core.OverlayInfo;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Format;
import com.melsanor.core.Property;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.dialogs.ConversionProgressDialog;
import com.melsanor.vueaction.dialogs.ConvertDialog;
import com.melsanor.vuebean.Overlay;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;

import java.io.File;
import java.text.MessageFormat;

public class VueActionFileConvert extends VueActionMultiMenu
{

    public VueActionFileConvert()
    {
        this("FILE_CONVERT");
    }

    /**
     * The protected constructor lets subclasses run the same flow under another menu key.
     */
    protected VueActionFileConvert(String menuKey)
    {
        super(menuKey);
        setItemView((byte)0, 1);
        setCheckboxes(false);
        setExclusion(false);
        setCollaborationEventListener(true);
    }

    public void choiceAction(int choice)
    {
        asyncAction();
    }

    protected void doAsyncAction()
    {
        PAN_Format formats[] = getPerformer().getConvertFormats();
        String renditionFormats[] = null;
        // Renditions are optional; without the CSI_Renditions property the dialog gets null.
        Property renditionProperty = getPerformer().getProperty("CSI_Renditions");
        if(renditionProperty != null)
            renditionFormats = renditionProperty.getValues();
        boolean converted = false;
        ConvertOptions options = null;
        ConvertDialog convertDialog = new ConvertDialog(getFrame(), "CONVERT");
        PAN_CtlFileInfo fInfo = getPerformer().getFileInfo();
        PAN_CtlRange pageRange = getPerformer().getPageSizeEx();
        // For type 5 files the page range comes from the file info instead of the performer.
        if(fInfo != null && fInfo.getType() == 5)
            pageRange = fInfo.getPageSize();
        if(fInfo != null)
        {
            String docName = fInfo.getDocName();
            // When a document name exists it replaces the file name on the file info, so the
            // dialogs show that name.
            if(docName != null && docName.length() > 0)
                fInfo.setFileName(docName);
        }
        PAN_CtlRange mRange = getPerformer().getViewExtents();
        convertDialog.setFileInfo(fInfo);
        convertDialog.setPageRange(pageRange);
        convertDialog.setViewExtents(mRange);
        convertDialog.setPage(getPerformer().getPage());
        convertDialog.setFormats(formats);
        convertDialog.setRenditions(renditionFormats);
        // The action lock is released before the dialog is shown, so everything from here on runs
        // without it.
        releaseActionLock();
        convertDialog.show();
        if(convertDialog.isAccepted())
        {
            // The performer is read once here, so every later step uses the same bean.
            VueBean localPerformer = getPerformer();
            options = convertDialog.getConvertOptions();
            // Renditions skip the overwrite check; for an existing output file, any answer other
            // than 0 cancels the conversion.
            if(!options.isRendition() && (new File(options.getFileName())).exists())
            {
                String msg = MessageFormat.format(Resources.loadDialogString("OVERWRITE_OUTPUT_FILE"), new Object[] {
                    options.getFileName()
                });
                int result = GUIFactory.createOptionPane().showConfirmDialog(localPerformer, msg, loadResourceString("WARNING"), 0);
                if(result != 0)
                    return;
            }
            if(options instanceof ConvertOptions2D)
            {
                // Markups go into the options only when markup mode is on and markups are visible.
                if(localPerformer.isMarkupModeEnabled() && localPerformer.isMarkupVisible())
                {
                    Property redlineProperties[] = localPerformer.uploadMarkups();
                    ((ConvertOptions2D)options).setProperties(redlineProperties);
                }
                Overlay overlays[] = localPerformer.getOverlays();
                if(overlays != null && overlays.length > 0)
                {
                    OverlayInfo ovls[] = new OverlayInfo[overlays.length];
                    // One OverlayInfo per overlay, in the same order.
                    for(int i = 0; i < ovls.length; i++)
                        ovls[i] = overlays[i].getOverlayInfo();

                    ((ConvertOptions2D)options).setOverlays(ovls);
                }
                // For file type 2 the input range has its Y values swapped before conversion.
                if(localPerformer.getFileType() == 2)
                {
                    PAN_CtlRange range = ((ConvertOptions2D)options).getInputRange();
                    range.swapY();
                    ((ConvertOptions2D)options).setInputRange(range);
                }
            }
            ConversionProgressDialog d = new ConversionProgressDialog(getFrame(), fInfo != null ? fInfo.getFileName() : "", options.getFileName());
            // The progress dialog is registered on the options as their cancelable.
            options.setCancelable(d);
            d.show();
            try
            {
                convert(options);
                // converted becomes true only when convert returns normally, so every exception
                // leads to the error message.
                converted = true;
            }
            catch(Exception e)
            {
                Messages.error("Unexpected exception while converting file", e);
            }
            finally
            {
                // The finally block always closes a still-visible progress dialog and shows the
                // failure message when conversion did not finish.
                if(d.isVisible())
                    d.close();
                if(!converted)
                {
                    String errorStr = Resources.loadDialogString("CONVERT_FAILED");
                    String titleStr = Resources.loadDialogString("ERROR");
                    super.showErrorMessage(errorStr, titleStr);
                }
            }
        }
    }

    protected void convert(ConvertOptions opts)
    {
        getPerformer().convert(opts);
    }

    public void onFileEvent(VueEvent ev)
    {
        switch(ev.getEvent())
        {
        case 1:
            setEnabledByCurrentState();
            break;

        case 6:
        case 16:
            setEnabled(false);
            break;
        }
    }

    protected void setEnabledByCurrentState()
    {
        // Disabled when the product lacks basic conversion or the collaboration view is locked;
        // enabled in every other case.
        if(!getProduct().isBasicConversionSupported() || isInClbModeAndViewLocked())
            setEnabled(false);
        else
            setEnabled(true);
    }

    private static final String menuKey = "FILE_CONVERT";
}
