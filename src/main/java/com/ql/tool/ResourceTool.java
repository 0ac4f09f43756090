/*
 * Resolves an integer resource ID from a "type.name" string by reflection on the app's R class,
 * using the Context stored by init; it returns -1 when it cannot.
 */
package com.ql.tool;

import android.content.Context;

public class ResourceTool
{
	public static ResourceTool instance = new ResourceTool();
	private Context context = null;

	private ResourceTool()
	{
		
	}
	
	/**
	 * 一定要配置！
	 */
	public void init(Context context)
	{
		this.context = context;
	}
	
	public int getResource(String desc)
	{
		int res = -1;
		if(context != null && !StringTool.isNull(desc))
		{
			String[] ss = desc.split("\\.");
			// Any string without exactly one dot, such as "a.b.c", leaves the result at -1.
			if(ss.length == 2)
			{
				try
				{
					res = Class.forName(DeviceTool.getInstance().getPackageName(context)+"."+"R$"+ss[0]).getField(ss[1]).getInt(null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return res;
	}
}
