/*
 * Lights up the grid cells that are in the current lock pattern and turns off every other cell.
 * While tracking is switched off, pattern updates leave the cells unchanged.
 */
package com.garnonia.mo.client.pattern.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

import com.garnonia.mo.client.util.UiUtilities;

import java.util.HashSet;
import java.util.List;

public class PatternTrackLayout extends GridLayout{

	public PatternTrackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onPatternCellAdded(List<LockPatternView.Cell> pattern){
		if(startTrack){
			if(pattern == null || pattern.isEmpty()){
				onPatternCleared();
			}else{
				HashSet<Integer> sets = new HashSet<Integer>();
				for(LockPatternView.Cell c : pattern){
					// Cells map to children in row-major order on a three-column grid, so row 1,
					// column 2 becomes child 5. The set also drops repeated cells.
					sets.add(c.row*3 + c.column);
				}
				int count = getChildCount();
				for(int i=0;i<count;i++){
					UiUtilities.setActivatedSafe(getChildAt(i), 
							sets.contains((Integer) i));
				}
			}
		}
		
	}
	public void onPatternCleared(){
		if(startTrack){
			int count = getChildCount();
			for(int i=0;i<count;i++){
				UiUtilities.setActivatedSafe(getChildAt(i), false);
			}
		}
	}
	
	private boolean startTrack = true;

	public void setStartTrack(boolean b) {
		startTrack = b;
	}
	
}
