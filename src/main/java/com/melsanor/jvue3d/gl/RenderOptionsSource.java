package com.melsanor.jvue3d.gl;

import com.melsanor.core.RenderOptions;

/**Interface defining a class that can supply a {@link RenderOptions} instance.
 */
interface RenderOptionsSource
{
    /**Return render options (current), or null if none.
     * @return render options
     */
    RenderOptions getRenderOptions();

    
}
