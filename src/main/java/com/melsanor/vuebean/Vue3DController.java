package com.melsanor.vuebean;

import com.melsanor.core.Cancelable;
import com.melsanor.core.CompareState;
import com.melsanor.core.NodeModifier;
import com.melsanor.core.PAN_CtlCompareFile;
import com.melsanor.core.PAN_CtlEntityHeader;
import com.melsanor.core.PAN_CtlImportFile;
import com.melsanor.core.PAN_CtlMinimumDistance;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_CtlReleaseData;
import com.melsanor.core.TaskResults;
import com.melsanor.core.Vec3DCollision;
import com.melsanor.core.ViewState3D;
import com.melsanor.core.VueRemoteException;
import com.melsanor.job.Job;
import com.melsanor.job.TaskProgressListener;
import com.melsanor.jvue3d.VueCamera;
import com.melsanor.jvue3d.VueCoordinateSystem;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.VueEntityDefinition;
import com.melsanor.jvue3d.VueLighting;
import com.melsanor.jvue3d.VueMassProperties;
import com.melsanor.jvue3d.VueModel;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.jvue3d.VueRayTrace;
import com.melsanor.jvue3d.VueSectioning;
import com.melsanor.jvue3d.VueSelector;
import com.melsanor.util.Messages;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The 3D operations of a bean on the model of its page (a VueModel, loaded by the page's
 * Streaming3DLoader), and the server's compare and import of other 3D documents into it.
 */
public class Vue3DController
{
    /**
     * The modifiers in force, at most one per id: setModifiers drops an earlier modifier with the
     * same id before it adds the new one.
     */
    private final VueBean m_bean;
    /**
     * The documents the server accepted for import, in the order they were added. The entries are
     * the server's answers, not the files passed in.
     */
    private final Vector m_modifiers = new Vector();
    private final Vector m_imports = new Vector();
    /** The compare shown, null when none. */
    private PAN_CtlCompareFile m_compare;
    /** The model of nothing the controller works on while the page has no model. */
    private final VueModel m_nothing = (VueModel) nothing(VueModel.class);

    /**
     * Package-private: the controller works for exactly one bean and reads its model on every
     * call.
     */
    Vue3DController(VueBean bean)
    {
        m_bean = bean;
    }

    /** The model of the page, or without one a model of nothing (see nothing). */
    private VueModel model()
    {
        // On a 2D page this is a Vec2DModel, and before a page is loaded it is null. Anything that
        // is not a VueModel gives the model of nothing, so callers never get null from model().
        Object model = m_bean.getModel();
        return model instanceof VueModel ? (VueModel) model : m_nothing;
    }

    /**
     * An object of the interface that holds nothing: its methods change nothing and give empty
     * arrays, zero or false, no entity, an object of nothing for another interface, else null.
     * Without a model the controller's selector, camera, lighting... are such objects.
     */
    private static Object nothing(Class type)
    {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler()
        {
            public Object invoke(Object proxy, Method method, Object[] args)
            {
                Class r = method.getReturnType();
                // An empty array rather than null, so callers can loop over the result without a
                // check.
                if (r.isArray())
                    return Array.newInstance(r.getComponentType(), 0);
                // Entity types are left out on purpose: a method returning an entity gives null
                // (no entity), while other interfaces give another object of nothing.
                if (r.isInterface() && !VueEntity.class.isAssignableFrom(r))
                    return nothing(r);
                // A one-element array of a primitive type holds that type's default, so Array.get
                // yields a boxed 0, false or '\0'. Void methods and object types give null.
                return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
            }
        });
    }

    /** The model of the page (the root entity), a model of nothing on a 3D page without one, null on a 2D page. */
    public VueEntity getVueEntity()
    {
        return m_bean.is3dPage() ? model() : null;
    }

    public PAN_CtlRange getViewExtents(PAN_CtlRange range)
    {
        return model().getViewExtents(range);
    }

    /** Shows the range, kept on the bean's extents stack (view event 3003) as VueBean does on 2D pages. */
    public void setViewExtents(PAN_CtlRange range)
    {
        model().setViewExtents(range);
        // A range equal to the top of the stack is not pushed again, so showing the same range
        // repeatedly leaves one entry. The copy keeps the entry from changing when the caller
        // changes its range.
        Stack stack = m_bean.getExtentsStack();
        if (stack.isEmpty() || !range.equals(stack.peek()))
            stack.push(new PAN_CtlRange(range));
        // The event carries the caller's range object, not the copy on the stack.
        m_bean.notifyVueEvent(2, 3003, range);
    }

    public VueSelector getSelector()
    {
        return model().getSelector();
    }

    public VueCamera getCamera()
    {
        return model().getCamera();
    }

    public VueLighting getLighting()
    {
        return model().getLighting();
    }

    public VueCoordinateSystem getCoordinateSystem()
    {
        return model().getCoordinateSystem();
    }

    public VueSectioning getSectioning()
    {
        return model().getSectioning();
    }

    public VueRayTrace getRayTrace()
    {
        return model().getRayTrace();
    }

    /** The index-th entity definition (from 0, below getEntityDefinitionsNum). */
    public VueEntityDefinition getEntityDefinition(int index)
    {
        return model().getEntityDefinition(index);
    }

    /** The entity definition of that type name, or null. */
    public VueEntityDefinition getEntityDefinition(String type)
    {
        return model().getEntityDefinition(type);
    }

    public VueMassProperties getMassProperties(VueEntity[] components)
    {
        return model().getMassProperties(components);
    }

    /**
     * Moves the model so that the point (world) is in the middle of the view, the view keeping
     * its size; update: the views are told now.
     */
    public void recenter(PAN_CtlPoint p, boolean update)
    {
        // Translates the model by minus p's position under the model transform. This brings p to
        // the origin of the transformed space, and the camera's other settings stay as they were.
        getCamera().translate(getCamera().getModelTransform(null).transform(p, null).scale(-1), false);
        // The extents keep their size and are moved to p's place in view coordinates.
        PAN_CtlRange r = getViewExtents(null).moveTo(getCamera().getModelViewTransform(null).transform(p, null));
        // With update the range goes through setViewExtents, so it is pushed on the extents stack
        // and event 3003 is sent. Otherwise only the camera's clip volume changes: there is no
        // stack entry and no event.
        if (update)
            setViewExtents(r);
        else
            getCamera().setClipVolume(r);
    }

    /** Moves the centre of the model's box to the middle of the view; nothing without a model. */
    public void recenter(boolean update)
    {
        PAN_CtlRange box = model().getEntityInfo().getBoundingBox(null);
        // There is no box without a model, or for an empty one. The view is then left as it is.
        if (box != null)
            recenter(box.center(), update);
    }

    public void setViewState(ViewState3D state)
    {
        setViewState(state, true);
    }

    /** Shows the view of the state: camera, model transform, extents and (when it has any) modifiers. */
    public void setViewState(ViewState3D state, boolean update)
    {
        VueCamera camera = getCamera();
        // The first three changes pass false and only the model transform passes update, so the
        // views are told at most once, after all four are in place.
        camera.setCameraPosition(state.getCameraPosition(), false);
        camera.setCameraTargetPosition(state.getCameraTargetPosition(), false);
        camera.setCameraUpDirection(state.getCameraUpDirection(), false);
        camera.setModelTransform(state.getModelTransform(), update);
        // This always goes through setViewExtents, so the range is pushed and event 3003 is sent
        // even when update is false.
        setViewExtents(state.getViewExtents());
        // The state's modifiers replace all those in force. A state without any keeps the current
        // ones.
        if (state.getModifiers() != null)
            setModifiers(state.getModifiers(), true);
    }

    /** Lets the server release the model data it keeps for the document (what and how far: data). */
    public void simplifyModel(PAN_CtlReleaseData data)
    {
        // The bean logs a failure and gives null; the answer is not used either way.
        m_bean.call("fileReleaseData", new Object[] {data});
    }

    /**
     * Has the server find the pairs of parts of first and second closer than distance (also
     * pairs within first when includeSelf; only the first pair when firstOnly), and waits for
     * it; the job running this call can stop it. Each pair new to the search goes to
     * progressListener alone, pairs found again (with other points) to collisionListener, which
     * finally gets null.
     */
    public void get3DCollisions(PAN_CtlEntityHeader[] first, PAN_CtlEntityHeader[] second, double distance,
        boolean includeSelf, boolean firstOnly, TaskProgressListener collisionListener,
        TaskProgressListener progressListener)
    {
        // Outside a job this is null, and the check below then never reports a cancel.
        final Job job = m_bean.getRootJobGroup().getCurrentJob();
        try
        {
            // Blocks until the server answers or the job is canceled.
            Object[] found = (Object[]) m_bean.getServerControl().execCancelable(0, "fileGet3DCollisions",
                m_bean.getDocID(), new Object[] {first, second, new Double(distance), Boolean.valueOf(includeSelf),
                    Boolean.valueOf(firstOnly)}, new Cancelable()
                {
                    public boolean isCanceled()
                    {
                        return job != null && job.isCanceled();
                    }
                });
            // Keyed by first id, a space, then second id, so the order of the pair counts. For
            // example ids 12 and 7 give "12 7", which is a different key from "7 12".
            Hashtable pairs = new Hashtable();
            Vector again = new Vector();
            // A null answer counts as no pairs found.
            for (int i = 0; found != null && i < found.length; i++)
            {
                PAN_CtlMinimumDistance d = ((Vec3DCollision) found[i]).getMinimumDistance();
                // put gives back the previous value, so null means the first sight of this pair.
                if (pairs.put(d.getFirstEntityHeader().getID() + " " + d.getSecondEntityHeader().getID(), d) == null)
                    progressListener.onResultsUpdate(new TaskResults(new Object[] {found[i]}));
                else
                    again.addElement(found[i]);
            }
            // Repeated pairs reach collisionListener together, in one update after all new pairs
            // have been reported.
            if (!again.isEmpty())
                collisionListener.onResultsUpdate(new TaskResults(again.toArray()));
        }
        catch (VueRemoteException e)
        {
            // A failure is only logged. The caller still gets the closing null below.
            Messages.error("Collision check ended", e);
        }
        finally
        {
            // The closing null always comes, whether the search succeeded, failed or was canceled,
            // so the caller can always see the end.
            collisionListener.onResultsUpdate(null);
        }
    }

    /**
     * Shows the whole model: the cube that holds it in any rotation, its depth as near and far
     * distances before the camera (view z -near to -far); a perspective view first moves the
     * model three radii before the camera. Nothing without a model.
     */
    public void zoomFit()
    {
        PAN_CtlRange box = model().getEntityInfo().getBoundingBox(null);
        if (box == null)
            return;
        VueCamera camera = getCamera();
        if (camera.isPerspectiveView())
        {
            PAN_CtlPoint eye = camera.getCameraPosition(null);
            // This is the point three radii along the view direction from the eye. For example, a
            // radius of 10 gives a point 30 units before the camera.
            PAN_CtlPoint at = camera.getCameraTargetPosition(null).subtract(eye).normalize().scale(3 * box.getRadius()).translate(eye);
            // Moves the model so that its box centre, as seen through the model transform, lands
            // on that point.
            camera.translate(at.subtract(camera.getModelTransform(null).transform(box.center(), null)), false);
        }
        // View z is negative before the camera, so -c.z below is the centre's distance from the
        // eye.
        PAN_CtlPoint c = camera.getModelViewTransform(null).transform(box.center(), null);
        // The extents are the cube that holds the model in any rotation, centred on the box
        // centre, so turning the model keeps all of it in view.
        setViewExtents(box.getMaxExtents(null).moveTo(new PAN_CtlPoint(c.x, c.y, -c.z)));
    }

    /** The client point (z: depth) of world, stored in client (a new point when null). */
    public PAN_CtlPoint worldToClient(PAN_CtlPoint world, PAN_CtlPoint client)
    {
        return model().worldToClient(world, client);
    }

    public PAN_CtlPoint clientToWorld(PAN_CtlPoint client, PAN_CtlPoint world)
    {
        return model().clientToWorld(client, world);
    }

    /** Applies the modifiers (visibility, transform...); reset drops those applied before. */
    public synchronized void setModifiers(NodeModifier[] modifiers, boolean reset)
    {
        // With reset, the list and the model drop everything applied before, so the two stay
        // alike.
        if (reset)
            m_modifiers.removeAllElements();
        for (int i = 0; modifiers != null && i < modifiers.length; i++)
        {
            // Walks backwards so that removeElementAt does not shift entries not yet checked. A
            // later modifier with the same id replaces an earlier one, also within one array.
            for (int j = m_modifiers.size() - 1; j >= 0; j--)
                if (((NodeModifier) m_modifiers.elementAt(j)).getID() == modifiers[i].getID())
                    m_modifiers.removeElementAt(j);
            m_modifiers.addElement(modifiers[i]);
        }
        // The model gets the array as passed, including null and any repeated ids.
        model().setModifiers(modifiers, reset);
    }

    public void setModifier(NodeModifier modifier)
    {
        setModifiers(new NodeModifier[] {modifier}, false);
    }

    /** The modifiers in force, one per entity. */
    public synchronized NodeModifier[] getModifiers()
    {
        // A copy: changing the result does not touch the list in force.
        NodeModifier[] modifiers = new NodeModifier[m_modifiers.size()];
        m_modifiers.copyInto(modifiers);
        return modifiers;
    }

    public void delete(VueEntity entity)
    {
        model().delete(entity);
    }

    public void delete(VueEntity[] entities)
    {
        model().delete(entities);
    }

    public VueEntity findEntity(int id)
    {
        return model().getEntity(id);
    }

    public int getEntityDefinitionsNum()
    {
        return model().getEntityDefinitionsNum();
    }

    /** Loads the attributes of the entities (all when null) from the server; false when that failed. */
    public boolean ensureEntityAttributes(VueEntity[] entities)
    {
        return model().ensureEntityAttributes(entities);
    }

    /** The attributes of the entity, of the model when null. */
    public VueEntityAttributes getEntityAttributes(VueEntity entity)
    {
        return (entity == null ? model() : entity).getEntityAttributes();
    }

    /**
     * Has the server compare the model with another 3D document, then reloads the page showing
     * both; false when the server refuses (not a comparable model).
     */
    public boolean compare3DFile(PAN_CtlCompareFile file)
    {
        // The bean gives null when the call fails or no document is open. That answer, like a
        // refusal, leaves the compare shown as it was.
        Object compare = m_bean.call("fileCompare3D", new Object[] {file});
        if (!(compare instanceof PAN_CtlCompareFile))
            return false;
        // This is set before the reload, so that markCompare on the new model (called from
        // VueBean.setModel) finds it.
        m_compare = (PAN_CtlCompareFile) compare;
        m_bean.regenerate(true);
        return true;
    }

    /** Ends the compare and reloads the page. */
    public void endCompare()
    {
        // This is cleared before the reload, so the reloaded model is not marked.
        m_compare = null;
        m_bean.call("fileEndCompare3D", null);
        m_bean.regenerate(true);
    }

    /**
     * Marks the model loaded (VueBean.setModel) with the compare done last: the model's
     * ATTRIB_COMPARE_MODEL, and each compared part's ATTRIB_COMPARE_STATE made of the server's
     * COMPARE_STATE and COMPARE_ENTITY attributes (the part of the first model first).
     */
    void markCompare()
    {
        // A local copy, because endCompare can clear the field while this runs.
        PAN_CtlCompareFile compare = m_compare;
        if (compare == null || getVueEntity() == null)
            return;
        // First-set ids come first and then second-set ids, so an index below firstSet.length is a
        // part of the first model.
        int[] ids = new int[compare.firstSet.length + compare.secondSet.length];
        System.arraycopy(compare.firstSet, 0, ids, 0, compare.firstSet.length);
        System.arraycopy(compare.secondSet, 0, ids, compare.firstSet.length, compare.secondSet.length);
        VueEntity[] parts = new VueEntity[ids.length];
        for (int i = 0; i < ids.length; i++)
            parts[i] = findEntity(ids[i]);
        // One request loads the attributes of all the parts before the loop reads them part by
        // part.
        ensureEntityAttributes(parts);
        for (int i = 0; i < parts.length; i++)
        {
            VueEntityAttributes a = parts[i].getEntityAttributes();
            Object state = a.getPartAttribute(VueEntityAttributes.ATTRIB_COMPARE_STATE);
            // The id of the matching part in the other model.
            int other = ((Integer) a.getEffectiveAttribute("COMPARE_ENTITY")).intValue();
            boolean first = i < compare.firstSet.length;
            // The first model's part always comes first in the state. For example, part 5 of the
            // first set matched to 9, and part 9 of the second set matched to 5, both get the ids
            // (5, 9).
            a.setUserAttribute(VueEntityAttributes.ATTRIB_COMPARE_STATE, new CompareState(((Integer) state).intValue(),
                first ? ids[i] : other, first ? other : ids[i]));
        }
        getVueEntity().getEntityAttributes().setUserAttribute(VueModelAttributes.ATTRIB_COMPARE_MODEL, compare);
    }

    /** Adds another 3D document to the model and reloads the page. */
    public synchronized void import3DFile(PAN_CtlImportFile file) throws UnsupportedFormatException
    {
        Object imported = m_bean.call("fileImport3D", new Object[] {file});
        // A failed call gives null as well as a refusal, and both are reported with the document's
        // URL.
        if (!(imported instanceof PAN_CtlImportFile))
            throw new UnsupportedFormatException(file.getDocID().getOriginalUrl());
        // What the server gave back is kept, which carries the id of the document's entity in the
        // model.
        m_imports.addElement(imported);
        m_bean.regenerate(true);
    }

    /** The documents imported, each with the id of its entity in the model. */
    public synchronized PAN_CtlImportFile[] getImportedModels()
    {
        PAN_CtlImportFile[] files = new PAN_CtlImportFile[m_imports.size()];
        m_imports.copyInto(files);
        return files;
    }
}
