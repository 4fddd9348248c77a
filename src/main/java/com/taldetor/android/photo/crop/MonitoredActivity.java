/*
 * An Activity that forwards its create, start, stop and destroy callbacks to registered
 * LifecycleListeners, after the superclass has handled each one. Listeners are kept without
 * duplicates and are notified in registration order.
 */
package com.taldetor.android.photo.crop;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public class MonitoredActivity extends Activity
{

    /**
     * Iterated with a fail-fast iterator, so listeners must not add or remove listeners from
     * inside a callback.
     */
    private final ArrayList listeners = new ArrayList();

    public MonitoredActivity()
    {

    }

    public void addListener(LifecycleListener lifecyclelistener)
    {
        // contains uses equals, so a listener equal to one already registered is ignored.
        if (!listeners.contains(lifecyclelistener))
        {
            listeners.add(lifecyclelistener);
        }
    }

    public void removeListener(LifecycleListener lifecyclelistener)
    {
        listeners.remove(lifecyclelistener);
    }

    protected void onCreate(Bundle bundle)
    {
        // The platform callback runs first, so listeners see the activity after its own handling.
        super.onCreate(bundle);
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
        {
            LifecycleListener lifecyclelistener = (LifecycleListener)iterator.next();
            lifecyclelistener.onActivityCreated(this);
        }

    }

    protected void onDestroy()
    {
        super.onDestroy();
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
        {
            LifecycleListener lifecyclelistener = (LifecycleListener)iterator.next();
            lifecyclelistener.onActivityDestroyed(this);
        }

    }

    protected void onStart()
    {
        super.onStart();
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
        {
            LifecycleListener lifecyclelistener = (LifecycleListener)iterator.next();
            lifecyclelistener.onActivityStarted(this);
        }

    }

    protected void onStop()
    {
        super.onStop();
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
        {
            LifecycleListener lifecyclelistener = (LifecycleListener)iterator.next();
            lifecyclelistener.onActivityStopped(this);
        }

    }
}
