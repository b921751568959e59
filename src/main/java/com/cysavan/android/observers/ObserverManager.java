package com.cysavan.android.observers;

import android.content.Context;

import com.cysavan.android.insight.Debug;

import java.util.LinkedList;

/**
 *
 * A singleton object for managing a the observers that record data about the
 * current session.
 * 
 */
public class ObserverManager
{
    /** The log identifier. */
    private static final String LOG_TAG = "CYSAVAN-ObserverManager";

    /** The singleton instance of the observer manager */
    private static ObserverManager instance;

    // Individual observers
    public static ConnectionObserver connectionObserver = null;
    /**
     * These statics stay null until getInstance first succeeds. The constructor then reassigns
     * them.
     */
    public static LocationObserver locationObserver = null;
    public static CallServiceStateObserver callObserver = null;
    public static PlatformObserver platformObserver = null;
    public static HandsetObserver handsetObserver = null;

    /**
     * A basic list containing the observers that will be used during the
     * session.
     */
    private LinkedList<AbstractObserver> observers = null;

    /**
     * A singleton instance method of the ObserverManager. If you attempt to
     * use this method with a null context, it will return nothing, so the
     * context must be set at least once.
     * 
     * @param context
     * @return An instance of the observer manager or null if the context has
     *         never been set.
     */
    public synchronized static ObserverManager getInstance(Context context)
    {
        // Only the first call with a non-null context creates the instance. After that the context
        // argument is ignored. Calls with a null context before then log an error and return null.
        if (instance == null)
        {
            if (context == null)
            {
            	Debug.e(LOG_TAG, "getInstance(): The context cannot be null!!");
            }
            else
            {
            	Debug.v(LOG_TAG, "getInstance(): Creating Observer Manager instance. Context = " + context.toString());
                instance = new ObserverManager(context);
            }
        }
        
        return instance;
    }

    /**
     * The ObserverManager constructor
     * 
     * @param context
     *            The application context
     */

    private ObserverManager(Context context)
    {
        // The location and call observers are built here but never added to the list, so
        // startObservers and stopObservers do not reach them.
        locationObserver 	= new LocationObserver(context);
        callObserver 		= new CallServiceStateObserver(context);

        observers = new LinkedList<AbstractObserver>();

        // Create observers in an order important for the parameters that they manage
        // Handset first
        handsetObserver = new HandsetObserver(context);
        // List order is run order. Handset, platform, cell and connection observers run in turn on
        // the calling thread.
        observers.add(handsetObserver);

        // Platform next
        platformObserver = new PlatformObserver(context);
        observers.add(platformObserver);

        // Cell observer, needs to go before the connection observer so that it has
        // up to date cell information.
        observers.add(new CellObserver(context)); 

        // Connection observer
        connectionObserver = new ConnectionObserver(context);
        observers.add(connectionObserver); 
    }

    /**
     * Start all observers that are managed.
     */
    public void startObservers()
    {
        Debug.v(LOG_TAG, "startObservers() called");

        for (AbstractObserver observer : observers)
        {
            // Runs synchronously. An exception from one observer skips every observer after it in
            // the list.
            observer.startObserver();
        }
    }

    /**
     * Stop all observers that have been started.
     */
    public void stopObservers()
    {
        Debug.v(LOG_TAG, "stopObservers() called.");

        for (AbstractObserver observer : observers)
        {
            // Calls stopObserver on every listed observer, whether or not it ran.
            observer.stopObserver();
        }
    }
}
