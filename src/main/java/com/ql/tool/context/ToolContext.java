/*
 * Holds process-wide shared state behind one eagerly built singleton: a scheduled executor, the
 * Context and Handler stored by init, the current Activity, an entities populator and a
 * string-keyed resource map. Other classes read what earlier setters stored, so getContext and
 * getHandler return null until init runs.
 */
package com.ql.tool.context;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.ql.tool.view.listview.MyAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ToolContext
{
	
	
	private static ToolContext instance = new ToolContext();
	private ScheduledExecutorService threadPool;
	private Context context;
	private Activity activity;
	private Handler handler;
	private MyAdapter.EntitiesPopulator entitiesPopulator;
	/**
	 * MyListView reads Class objects from this map under its RES_ keys, so they must be put here
	 * before such a view is inflated.
	 */
	private Map<String, Object> resources;

	private ToolContext()
	{
		// A single thread means scheduled tasks run one at a time.
		threadPool = Executors.newSingleThreadScheduledExecutor();
		resources = new HashMap<String, Object>();
	}
	
	public static ToolContext getInstance()
	{
		return instance;
	}
	
	public void init(Context context)
	{
		this.context = context;
		// A no-argument Handler binds to the calling thread's Looper, so init must run on a thread
		// that has one.
		handler = new Handler();
	}
	
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}
	
	public Context getContext()
	{
		return context;
	}
	
	public Activity getActivity()
	{
		return activity;
	}
	
	public Handler getHandler()
	{
		return handler;
	}
	
	public ScheduledExecutorService getThreadPool()
	{
		return threadPool;
	}
	
	public void setEntitiesPopulator(MyAdapter.EntitiesPopulator entitiesPopulator)
	{
		this.entitiesPopulator = entitiesPopulator;
	}
	
	public MyAdapter.EntitiesPopulator getEntitiesPopulator()
	{
		return entitiesPopulator;
	}
	
	public Map<String, Object> getResources()
	{
		return resources;
	}
}
