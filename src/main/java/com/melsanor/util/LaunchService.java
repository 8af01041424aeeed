package com.melsanor.util;

import java.io.File;
import java.io.IOException;

/** Opens a file with the program the desktop associates with it, through the platform's launcher command. */
public class LaunchService
{
    public static void openFile(File file) throws IOException
    {
        String path = file.getAbsolutePath();
        String[] command;
        // Any platform other than Windows or Mac uses xdg-open.
        if (JavaVendor.isWindows())
            command = new String[] {"rundll32", "url.dll,FileProtocolHandler", path};
        else if (JavaVendor.isMac())
            command = new String[] {"open", path};
        else
            command = new String[] {"xdg-open", path};
        // Starts the launcher without waiting. Its exit status and output are never read.
        Runtime.getRuntime().exec(command);
    }
}
