/*
 * Creates components under one process-wide lock, builds each class at most once, and keeps the
 * result per class in the initialized map. initializeComponent marks a class as in progress in the
 * caller's initializing set and builds it through its no-argument constructor. It then sets up the
 * WorkManagerImpl singleton from the application context and stores that instance under the class
 * key. Reaching a class that is still in progress fails with IllegalStateException. Any other
 * failure during creation is rethrown wrapped in InitializationException.
 */
package startup;

import errors.InitializationException;

import config.InitConfig;

import android.content.Context;
import android.os.Trace;

import androidx.work.WorkManagerInitializer;
import androidx.work.b_2;
import androidx.work.o_2;

import util.FileHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import work.WorkManagerImpl;

public final class AppInitializer
{
	/**
	 * Static, so every AppInitializer instance shares it and only one class is initialized at a
	 * time.
	 */
	public static final Object lock = new Object();
    public static volatile AppInitializer instance;
    public final Context appContext;
    public final HashSet discovered;
    public final HashMap initialized;
    public AppInitializer(Context context)
    {
    	super();
        // Keeps the application context rather than the passed one, so the stored Context outlives
        // any caller that built this object.
        appContext = context.getApplicationContext();
        discovered = new HashSet();
        initialized = new HashMap();
    }

    public final void initializeComponent(Class cls, HashSet initializing)
    {
        synchronized(lock)
        {
            boolean tracing = FileHelper.isTracing();
            try
            {
                if(tracing)
                {
                    Trace.beginSection(cls.getSimpleName());
                }
                // A class already in this set is still being built further up the call chain, so
                // meeting it again means a cycle, such as A needing B needing A.
                if(initializing.contains(cls))
                {
                    String message = (new StringBuilder("Cannot initialize ")).append(cls.getName()).append(". Cycle detected.").toString();
                    throw new IllegalStateException(message);
                }
                if(!initialized.containsKey(cls))
                {
                    initializing.add(cls);
                    try
                    {
                        Object component = (Initializer)cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                        ((WorkManagerInitializer) component).getClass();
                        List list = Collections.<Class> emptyList();
                        if(!list.isEmpty())
                        {
                            for(Class dependency : (List<Class>) list)
                            {
                                if(!initialized.containsKey(dependency))
                                {
                                    initializeComponent(dependency, initializing);
                                }
                            }
                        }
                        WorkManagerImpl workManager;
                        Context context = appContext;
                        o_2 reporter = o_2.c();
                        Throwable throwables[] = new Throwable[0];
                        int i = WorkManagerInitializer.a;
                        reporter.a(throwables);
                        InitConfig initconfig = new InitConfig(false);
                        // The singleton is set up before getInstance reads it back, so these two
                        // calls must stay in this order.
                        WorkManagerImpl.setInstance(context, new b_2(initconfig));
                        workManager = WorkManagerImpl.getInstance(context);
                        // The class leaves the in-progress set only after success and is then
                        // cached, so later calls for it skip creation through the containsKey
                        // check.
                        initializing.remove(cls);
                        initialized.put(cls, workManager);
                    }
                    catch(Throwable throwable)
                    {
                        throw new InitializationException(throwable);
                    }
                }
                else
                {
                    initialized.get(cls);
                }
            }
            finally
            {
                Trace.endSection();
            }
        }
    }
}
