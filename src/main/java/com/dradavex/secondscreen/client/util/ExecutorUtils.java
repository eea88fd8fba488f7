/*
 * Runs tasks on a shared cached thread pool created on first use; shutdown drops the pool, and the
 * next execute builds a fresh one.
 */
package com.dradavex.secondscreen.client.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorUtils
{

    private static ExecutorService executor;

    private ExecutorUtils()
    {
    }

    public static void execute( Runnable r )
    {
        if ( executor == null || executor.isShutdown() )
        {
            startup();
        }
        executor.execute( r );
    }

    public static void shutdown()
    {
        if ( executor != null )
        {
            executor.shutdown();
            // Clearing the field lets execute start a new pool later.
            executor = null;
        }
    }

    private static void startup()
    {
        executor = Executors.newCachedThreadPool();
    }
}
