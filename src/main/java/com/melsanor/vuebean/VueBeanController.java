package com.melsanor.vuebean;

import com.melsanor.core.Authorization;
import com.melsanor.core.AuthorizationException;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.Property;
import com.melsanor.core.SessionID;
import com.melsanor.core.ViewState;
import com.melsanor.core.VueRemoteException;
import com.melsanor.job.Job;
import com.melsanor.util.Messages;
import com.melsanor.vueconnection.ServerControl;

/**
 * What a bean does with its document beyond showing it: view states and fitting, the document's
 * properties and resources on the server, its 2D and 3D controllers, and the handlers the frame
 * gives for authorization and missing resources.
 */
public class VueBeanController
{
    private final VueBean m_bean;
    private Vue2DController m_2d;
    private Vue3DController m_3d;
    private AuthorizationHandler m_authorization;
    private ResourceLocator m_locator;

    VueBeanController(VueBean bean)
    {
        m_bean = bean;
    }

    /**
     * Created on first request and kept. Synchronized, so concurrent callers get the same
     * controller.
     */
    public synchronized Vue2DController get2DController()
    {
        if (m_2d == null)
            m_2d = new Vue2DController(m_bean);
        return m_2d;
    }

    public synchronized Vue3DController get3DController()
    {
        // Created on first request and kept, like the 2D controller.
        if (m_3d == null)
            m_3d = new Vue3DController(m_bean);
        return m_3d;
    }

    /** Cancels the job the bean's root job group runs now (a load, a server task). */
    public void cancelCurrentTask()
    {
        // With no job running there is nothing to cancel.
        Job job = m_bean.getRootJobGroup().getCurrentJob();
        if (job != null)
            job.cancel();
    }

    public void setAuthorizationHandler(AuthorizationHandler handler)
    {
        m_authorization = handler;
    }

    /**
     * The user's answer, through the handler, to the server's refusal: its form filled, or the
     * password it asks for as entry "password"; null when cancelled or without a handler.
     */
    public Authorization authorize(AuthorizationException refusal)
    {
        if (m_authorization == null)
            return null;
        // A refusal that carries a form goes to the handler as that form. Otherwise the user is
        // only asked for a password.
        if (refusal.getElements() != null)
            return m_authorization.authorize(refusal.getElements());
        String password = m_authorization.getPasswordFromUser();
        return password == null ? null : new Authorization(null, new Property[] {new Property("password", password)});
    }

    public void setResourceLocator(ResourceLocator locator)
    {
        m_locator = locator;
    }

    /** The page (from 1) and the view range shown. */
    public ViewState getViewState()
    {
        return new ViewState(m_bean.getPage(), m_bean.getViewExtents());
    }

    public void setViewState(ViewState state)
    {
        // setPage is called only on a real page change. The extents are set after it, so they
        // apply to the page switched to.
        if (state.getPage() != m_bean.getPage())
            m_bean.setPage(state.getPage());
        m_bean.setViewExtents(state.getViewExtents());
    }

    public PAN_CtlRange getViewExtents()
    {
        return m_bean.getViewExtents();
    }

    /** Shows the whole page (the whole model on a 3D page). */
    public void zoomFit()
    {
        if (m_bean.is3dPage())
            get3DController().zoomFit();
        else
            zoomFit(true, true);
    }

    /** Fits the page's width, height or both into the client area, keeping the centre of the other axis. */
    public void zoomFit(boolean horizontal, boolean vertical)
    {
        PAN_CtlRange page = m_bean.getPageSize(), view = m_bean.getViewExtents();
        // With no page size or view yet there is nothing to fit.
        if (page == null || view == null)
            return;
        PAN_CtlPoint c = view.center();
        PAN_CtlRange r = new PAN_CtlRange(page).normalize();
        // An axis not fitted collapses to the view's centre. For example, fitting a page of x
        // 0..100, y 0..50 by width only, with the view centred at y=20, gives x 0..100, y 20..20.
        if (!horizontal)
            r.min.x = r.max.x = c.x;
        if (!vertical)
            r.min.y = r.max.y = c.y;
        m_bean.setViewExtents(r);
    }

    /** The document's property of that name, with the request's children as arguments; null when none. */
    public Property getProperty(Property request)
    {
        return (Property) m_bean.call("fileGetProperty", new Object[] {request});
    }

    public Property getProperty(String name)
    {
        return getProperty(new Property(name));
    }

    public Property[] getProperties(String[] names)
    {
        return (Property[]) m_bean.call("fileGetProperties", new Object[] {names});
    }

    /**
     * Finds a resource the document refers to, relative to base: where the locator says, else
     * where the server finds it, else where the locator says after that failed.
     */
    public PAN_RESOURCEINFO resolveResource(PAN_RESOURCEINFO info, String base)
    {
        // A path from preLocate wins. The server is asked only when the locator gives none.
        String path = m_locator == null ? null : m_locator.preLocate(info, base);
        if (path == null)
        {
            PAN_RESOURCEINFO found = (PAN_RESOURCEINFO) m_bean.call("fileResolveResource", new Object[] {info, base});
            // A null answer from the server leaves the original info in place.
            if (found != null)
                info = found;
            // postLocate runs only for a resource still missing after the server. If it returns
            // null, info is returned as the server left it.
            if (!info.isMissing() || m_locator == null || (path = m_locator.postLocate(info, base)) == null)
                return info;
        }
        // A path from either locator call marks the resource as found.
        info.resolvedPath = path;
        info.missing = false;
        return info;
    }

    /**
     * Reports a failed server call (state event 9002, ERROR_SERVER) and restores the connection;
     * when that needed a new session, the document is opened again.
     */
    public void notifyAndRestoreDoc(VueRemoteException e)
    {
        Messages.error("Server call failed", e);
        // Kind 4 is state. Listeners hear of the failure before any reconnect is tried.
        m_bean.notifyVueEvent(4, 9002, new VueErrorState(new String[] {"ERROR_SERVER", e.getMessage()}, e));
        ServerControl control = m_bean.getServerControl();
        // The session id is taken before restoring, so a new session shows up as a different id.
        SessionID session = control.getSessionID();
        // If the session is unchanged after restoring, the bean is not reopened.
        if (control.restoreVueConnection() && !session.equals(control.getSessionID()))
            m_bean.reopen();
    }
}
