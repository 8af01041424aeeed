/*
 * Wraps a ServerControl for one document: each call names a server method as a string, passes this
 * document's id, packs its arguments into an Object array and casts the untyped result back.
 * Primitive arguments are boxed and primitive results unboxed, so a reply of another type fails
 * with ClassCastException. The only state is the two final fields.
 */
package com.melsanor.model;

import com.melsanor.core.DocID;
import com.melsanor.core.EntityListData;
import com.melsanor.core.ModelDataRequest;
import com.melsanor.core.PAN_BLOCK;
import com.melsanor.core.PAN_CtlLineStyle;
import com.melsanor.core.PAN_CtlShowEntity;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_LINK;
import com.melsanor.core.PAN_VIEW;
import com.melsanor.core.PAN_VIEWPORT;
import com.melsanor.core.PAN_XREF;
import com.melsanor.core.RemoteMethod;
import com.melsanor.core.RemoteMethodConstants;
import com.melsanor.core.VueRemoteException;
import com.melsanor.vueconnection.ServerControl;

/**
 * One open document's calls to the server: each goes through the session's ServerControl with the
 * session and document ids put before its arguments.
 */
public class RemoteServerControl implements RemoteMethodConstants
{

    private final ServerControl control;

    private final DocID doc;


    public RemoteServerControl(ServerControl control, DocID doc)
    {
        this.control = control;
        this.doc = doc;
    }


    public ServerControl getServerControl()
    {
        return control;
    }


    public DocID getDocID()
    {
        return doc;
    }


    /**
     * Every typed method below goes through here; methods without arguments pass null as the array
     * rather than an empty one.
     */
    public Object exec(String name, Object[] args) throws VueRemoteException
    {
        return control.exec(name, doc, args);
    }


    /** One result per call, in the order of the calls. */
    public Object[] batchExec(RemoteMethod[] calls) throws VueRemoteException
    {
        // Bypasses exec and hands the whole array to the control together with this document's id.
        return control.batchExec(doc, calls);
    }


    public PAN_VIEWPORT[] fileGetViewportsState() throws VueRemoteException
    {
        return (PAN_VIEWPORT[]) exec("fileGetViewportsState", null);
    }


    public void fileSetViewportsState(PAN_VIEWPORT[] viewports) throws VueRemoteException
    {
        exec("fileSetViewportsState", new Object[] {viewports});
    }


    public void fileSetLayersState(PAN_LAYER[] layers) throws VueRemoteException
    {
        exec("fileSetLayersState", new Object[] {layers});
    }


    public PAN_XREF[] fileGetXRefsState() throws VueRemoteException
    {
        return (PAN_XREF[]) exec("fileGetXRefsState", null);
    }


    public void fileSetXRefsState(PAN_XREF[] xrefs) throws VueRemoteException
    {
        exec("fileSetXRefsState", new Object[] {xrefs});
    }


    public PAN_BLOCK[] fileGetBlocksNames() throws VueRemoteException
    {
        return (PAN_BLOCK[]) exec("fileGetBlocksNames", null);
    }


    /**
     * The reply is cast to Integer and unboxed, so a null reply would throw NullPointerException.
     */
    public int fileGetBlock() throws VueRemoteException
    {
        return ((Integer) exec("fileGetBlock", null)).intValue();
    }


    public void fileSetBlock(int block) throws VueRemoteException
    {
        // The block index is boxed because exec takes only objects.
        exec("fileSetBlock", new Object[] {new Integer(block)});
    }


    public PAN_VIEW[] fileGetViewsNames() throws VueRemoteException
    {
        return (PAN_VIEW[]) exec("fileGetViewsNames", null);
    }


    public PAN_VIEW fileGetView() throws VueRemoteException
    {
        return (PAN_VIEW) exec("fileGetView", null);
    }


    public void fileSetView(PAN_VIEW view, int viewport) throws VueRemoteException
    {
        // The arguments follow the parameter order: the view first, then the boxed viewport index.
        exec("fileSetView", new Object[] {view, new Integer(viewport)});
    }


    public PAN_CtlLineStyle[] fileGetLineStyleTable() throws VueRemoteException
    {
        return (PAN_CtlLineStyle[]) exec("fileGetLineStyleTable", null);
    }


    public PAN_LINK[] fileGetLinks() throws VueRemoteException
    {
        return (PAN_LINK[]) exec("fileGetLinks", null);
    }


    public int[][] fileGetSpreadSheetDimensions() throws VueRemoteException
    {
        return (int[][]) exec("fileGetSpreadSheetDimensions", null);
    }


    public long fileGetImageEx(int mode) throws VueRemoteException
    {
        // The mode goes in as an Integer and the reply is cast to Long, so this call needs a Long
        // back.
        return ((Long) exec("fileGetImageEx", new Object[] {new Integer(mode)})).longValue();
    }


    public void fileSetImageEx(int mode, long value) throws VueRemoteException
    {
        // The value goes as a Long, keeping all 64 bits, while the mode goes as an Integer.
        exec("fileSetImageEx", new Object[] {new Integer(mode), new Long(value)});
    }


    public void fileAddEntityHighlight(PAN_CtlShowEntity[] entities) throws VueRemoteException
    {
        exec("fileAddEntityHighlight", new Object[] {entities});
    }


    public void fileRemoveEntityHighlight(PAN_CtlShowEntity[] entities) throws VueRemoteException
    {
        exec("fileRemoveEntityHighlight", new Object[] {entities});
    }


    public void fileClearEntityHighlight() throws VueRemoteException
    {
        exec("fileClearEntityHighlight", null);
    }


    /** The gzipped model tree of a 3D page. */
    public byte[] fileGet3DTree(int page, int options) throws VueRemoteException
    {
        // Page and options are boxed as Integers, and the bytes come back unchanged, so
        // decompression is left to the caller.
        return (byte[]) exec("fileGet3DTree", new Object[] {new Integer(page), new Integer(options)});
    }


    /** The gzipped geometry records the requests ask for. */
    public byte[] fileGet3DModelData(int page, ModelDataRequest[] requests, boolean mesh,
        boolean topology, byte detail) throws VueRemoteException
    {
        // The two booleans and the detail byte are boxed in that order after the requests; the
        // returned bytes pass through untouched.
        return (byte[]) exec("fileGet3DModelData", new Object[] {new Integer(page), requests,
            new Boolean(mesh), new Boolean(topology), new Byte(detail)});
    }


    public byte[] fileGet3DEntityAttributes(int[] ids) throws VueRemoteException
    {
        return (byte[]) exec("fileGet3DEntityAttributes", new Object[] {ids});
    }


    public byte[] fileGetEntityDefinitions() throws VueRemoteException
    {
        return (byte[]) exec("fileGetEntityDefinitions", null);
    }


    /** The next part of each requested list, from its start index on. */
    public EntityListData[] fileGetEntityLists(EntityListData[] lists, int page, int options)
        throws VueRemoteException
    {
        // The list array goes first, then page and options, and the reply is cast back to the same
        // array type.
        return (EntityListData[]) exec("fileGetEntityLists", new Object[] {lists, new Integer(page),
            new Integer(options)});
    }


    /** The size in bytes of a 2D page's display data. */
    public int fileGet2DModelSize(int page) throws VueRemoteException
    {
        // Base2DLoader calls this once, while its length is still -1, and then fetches that many
        // bytes in ranges.
        return ((Integer) exec("fileGet2DModelSize", new Object[] {new Integer(page)})).intValue();
    }


    /** At most length bytes of a 2D page's display data from start on. */
    public byte[] fileGet2DModelData(int page, int start, int length) throws VueRemoteException
    {
        // Base2DLoader advances its position by the returned array's length, so a reply shorter
        // than asked for is followed by another request from the new position.
        return (byte[]) exec("fileGet2DModelData", new Object[] {new Integer(page), new Integer(start),
            new Integer(length)});
    }
}
