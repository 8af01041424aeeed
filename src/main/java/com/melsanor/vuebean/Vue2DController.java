package com.melsanor.vuebean;

import com.melsanor.core.EntityListData;
import com.melsanor.core.LayerSet;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_CtlReleaseData;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_Snap;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.core.PAN_VIEWPORT;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionEnumerator;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;
import com.melsanor.jvue2d.Vue2DSelector;
import com.melsanor.jvue2d.impl.EcadModel;
import com.melsanor.jvue2d.impl.EntityRegistry;
import com.melsanor.model.ColumnOwner;
import com.melsanor.model.RemoteFileState;
import com.melsanor.model.Vec2DModel;
import com.melsanor.util.Messages;

import java.io.IOException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The 2D operations of a bean: hit tests on the page, the server's cached model data, named sets
 * of layer states, and the page's entities (ECAD) with their selection and highlight.
 */
public class Vue2DController
{
    private final VueBean m_bean;
    /**
     * Hashtable is synchronized, so custom sets are added, removed and read without the
     * controller's lock.
     */
    private final Hashtable m_layerSets = new Hashtable();
    private String m_current;
    private EcadModel m_ecad;
    /** The page model m_ecad was read from. */
    private ColumnOwner m_ecadPage;
    private final EntitySelection m_selector;
    private final EntitySelection m_highlight;

    Vue2DController(VueBean bean)
    {
        m_bean = bean;
        // The selection only tells listeners, while the highlight goes to the server.
        m_selector = new EntitySelection(bean, false);
        m_highlight = new EntitySelection(bean, true);
    }

    /**
     * The entities of the page shown, read once per page model from its entity definitions and
     * its entity lists (waiting for the page and each list to be in); none on other pages.
     */
    public synchronized EcadModel getEcadModel()
    {
        ColumnOwner page = m_bean.getModel();
        // Cached per page model, so a different model makes the entities be read again.
        if (m_ecad != null && page == m_ecadPage)
            return m_ecad;
        // Set before reading, so after a failure an empty model stays cached for this page instead
        // of being read again on every call.
        m_ecadPage = page;
        m_ecad = new EcadModel();
        try
        {
            // With no model yet on an ECAD page, this waits for one while holding the controller's
            // lock.
            if (page == null && m_bean.isEcadPage())
                m_ecadPage = page = m_bean.waitModel();
            // A page that is not a Vec2DModel gets an empty model.
            if (page instanceof Vec2DModel)
            {
                // Built aside and stored only once every list is added, so a failure never leaves
                // a half-filled model.
                EcadModel ecad = new EcadModel(((Vec2DModel) page).getEntityDefinitions());
                for (int i = 0; i < ecad.getTypes().size(); i++)
                {
                    EntityListData[] parts = ((Vec2DModel) page).getEntityList((String) ecad.getTypes().elementAt(i));
                    for (int j = 0; j < parts.length; j++)
                        ecad.addList(parts[j]);
                }
                m_ecad = ecad;
            }
        }
        catch (IOException e)
        {
            Messages.error("Bad entity lists", e);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag so callers can see it, and the empty model is returned.
            Thread.currentThread().interrupt();
        }
        return m_ecad;
    }

    /** Drops the entities read (what: 0 all), to be read again on next use. */
    public synchronized void releaseCachedData(int what)
    {
        // The next getEcadModel call reads the entities again.
        m_ecad = null;
    }

    public void enumEntities(Vue2DEntityEnumerator enumerator)
    {
        getEcadModel().enumEntities(enumerator);
    }

    public void enumEntityDefinitions(Vue2DEntityDefinitionEnumerator enumerator)
    {
        getEcadModel().enumEntityDefinitions(enumerator);
    }

    public Vue2DEntityDefinition getEntityDefinition(String type)
    {
        return getEcadModel().getEntityDefinition(type);
    }

    public Vue2DEntity getEntity(String type, String name)
    {
        return getEcadModel().getEntity(type, name);
    }

    public Vue2DSelector getSelector()
    {
        return m_selector;
    }

    public EntitySelection getHighlight()
    {
        return m_highlight;
    }

    /** Shows or hides the entities of each type on the server's page (values: Boolean VISIBILITY, PRINTABLE). */
    public void setEntityAttributes(String[] types, Hashtable[] values)
    {
        m_bean.call("fileSetEntityAttributes", new Object[] {types, values});
    }

    /**
     * The bill of materials of the attributes (EcadModel.generateBOM); without wait, null while
     * the entities are not read yet.
     */
    public Object[] generateBOM(String[] attributes, boolean wait)
    {
        // Without wait this never reads the entities, and null means they are not read yet.
        return (wait || m_ecad != null) ? getEcadModel().generateBOM(attributes) : null;
    }

    /** The attributes a bill of materials may list, {name, Integer 1 by default / 0}; as generateBOM for wait. */
    public Object[] getBOMAttributes(boolean wait)
    {
        return (wait || m_ecad != null) ? getEcadModel().getBOMAttributes() : null;
    }

    /** The page's layer set of that name (a LAYERSET entity) over the bean's layers, or null. */
    public LayerSet getLayerSet(String name)
    {
        // Reads the entities first if they are not in yet.
        return getEcadModel().getLayerSet(name, m_bean.getLayersState());
    }

    /** The entities of the page under the snap point (page coordinates), null when none. */
    public Pan2DHitInfo[] hitTest(PAN_Snap snap)
    {
        try
        {
            // Errors are logged and give null, the same as no hit. An interrupt is kept as the
            // thread's flag.
            return m_bean.hitTest(snap);
        }
        catch (IOException e)
        {
            Messages.error("Bad page data", e);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    /** Lets the server release the model data it keeps for the document (what and how far: data). */
    public void simplifyModel(PAN_CtlReleaseData data)
    {
        m_bean.call("fileReleaseData", new Object[] {data});
    }

    public void addCustomLayerSet(String name, PAN_LAYER[] layers)
    {
        // A set of the same name replaces the earlier one.
        m_layerSets.put(name, new LayerSet(name, layers));
    }

    public void removeCustomLayerSet(String name)
    {
        m_layerSets.remove(name);
    }

    /** The set added under that name, or null. */
    public LayerSet getCustomLayerSet(String name)
    {
        return (LayerSet) m_layerSets.get(name);
    }

    /** The custom layer sets as entities of type LAYERSET named after them (their layers: getCustomLayerSet). */
    public EntityRegistry getCustomEntities()
    {
        EntityRegistry custom = new EntityRegistry();
        // Captured here, so every entity reports the page that was current when the registry was
        // built.
        final int page = m_bean.getPage();
        for (Enumeration e = m_layerSets.keys(); e.hasMoreElements();)
        {
            final String name = (String) e.nextElement();
            custom.addEntity(new Vue2DEntity()
            {
                public Object getAttribute(String attribute)
                {
                    // Custom sets have no attributes.
                    return null;
                }

                public Object getResolvedAttribute(String attribute)
                {
                    return null;
                }

                public String getName()
                {
                    return name;
                }

                public String getDisplayName()
                {
                    return name;
                }

                public String getType()
                {
                    return "LAYERSET";
                }

                public int getPageNumber()
                {
                    return page;
                }

                public PAN_CtlRange getExtents()
                {
                    // All custom sets report these same extents.
                    return new PAN_CtlRange(1, 0, 0, 0);
                }

                public Vue2DEntity getParent()
                {
                    return null;
                }
            });
        }
        return custom;
    }

    /** Sets the layer states of the set, or those the page had when loaded for null. */
    public void applyLayerSet(LayerSet set)
    {
        PAN_LAYER[] layers = null;
        if (set != null)
            layers = set.getLayers();
        else
        {
            try
            {
                RemoteFileState state = m_bean.getFileState();
                // Only the layers of the first initial viewport are used.
                PAN_VIEWPORT[] initial = state == null ? null : state.getInitialViewportsState();
                if (initial != null && initial.length > 0)
                    layers = initial[0].getLayers();
            }
            catch (VueRemoteException e)
            {
                // On a server error the layers stay as they are.
                m_bean.getController().notifyAndRestoreDoc(e);
            }
        }
        // Nothing changes when no layers were found.
        if (layers != null)
            m_bean.setLayersState(layers);
    }

    /** Names the layer set in force (null: none). */
    public void setCurrentLayerSet(String name)
    {
        // Only records the name. applyLayerSet is what changes the layer states.
        m_current = name;
    }

    public String getCurrentLayerSet()
    {
        return m_current;
    }
}
