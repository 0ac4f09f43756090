package com.ql.tool;

import android.graphics.Point;

public class TransformTool
{
	public static TransformTool instance = new TransformTool();
	
	public double getDistance(float x1, float y1, float x2, float y2)
	{
		// Euclidean distance. For example, (0,0) to (3,4) gives 5.
		return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}
	
	/**
	 * Distance from point (m,n) to the line through (x1,y1) and (x2,y2)
	 */
	public double getDistance(float x1, float y1, float x2, float y2, float m, float n)
	{
		//Ax+By+C=0  here A=(y2-y1),B=(x1-x2),C=(x2-x1)*y1-(y2-y1)*x1
		float A = (y2-y1);
		float B = (x1-x2);
		float C = (x2-x1)*y1-(y2-y1)*x1;
		// When both points coincide, A, B and C are all 0, so this is 0/0 and gives NaN.
		double distance = Math.abs((A*m+B*n+C)/Math.sqrt(A*A+B*B));
		
		return distance;
	}
	
	/**
	 * Foot of the perpendicular from point (m,n) to the line through (x1,y1) and (x2,y2)
	 * 若A=0,则y=y1,x=m
	 * 若B=0,则x=x1,y=n
	 */
	public Point getIntersect(float x1, float y1, float x2, float y2, float m, float n)
	{
		//Ax+By+C=0  here A=(y2-y1),B=(x1-x2),C=(x2-x1)*y1-(y2-y1)*x1
		float A = (y2-y1);
		float B = (x1-x2);
		float C = (x2-x1)*y1-(y2-y1)*x1;
		//法向量为(A,B),过点(m,n)的法线方程为(x-m)/A=(y-n)/B,,于是(x-m)*B-(y-n)*A=0
		//法线方程式整理得 BX-AY-Bm+An=0,即 BX-AY+K=0  这里K=A*n-B*m
		float K = A*n-B*m;
		float x;
		float y;
		
		Point point = new Point();
		
		// The general formula divides by A, so axis-aligned lines are handled below. Example: line
		// (1,1)-(3,3) with point (0,2) gives A=2, B=-2, C=0 and K=4, so x=1 and y=1.
		if(A != 0 && B != 0)
		{
			x = -((B*K/A+C)/(B*B/A+A));
			y = (K - B*C/A)/(B*B/A+A);
		}
		else
		{
			if(A == 0)
			{
				y = y1;
				x = m;
			}
			else
			{
				x = x1;
				y = n;
			}
		}
		
		// Both coordinates are truncated toward zero to whole pixels.
		point.set((int)x, (int)y);
		
		return point;
	}
}
