package cn.com.nordedor.autoexpert.widget.radarview.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class RandomColor {
	private HashMap<Integer,Integer> BrightColor = new HashMap<Integer,Integer>();
	private HashMap<Integer,Integer> LightColor = new HashMap<Integer,Integer>();
	
	public RandomColor(){
		// Keys are colors; values count how often each has been returned, starting at 0.
		LightColor.put(0xffe84e40, 0);
		LightColor.put(0xffab47bc, 0);
		LightColor.put(0xff7e57c2, 0);
		LightColor.put(0xff738ffe, 0);
		LightColor.put(0xff29b6f6, 0);
		LightColor.put(0xff26c6da, 0);
		LightColor.put(0xff9ccc65, 0);
		LightColor.put(0xffd4e157, 0);
		LightColor.put(0xffffca28, 0);
		LightColor.put(0xffff7043, 0);
		LightColor.put(0xff8d6e63, 0);
	}

	// Picks a random color among those used least often; after too many misses the accepted use count is raised
	public int randomColor(){
		// The key order of a HashMap is unspecified, but the pick is random anyway.
		ArrayList<Integer> color = new ArrayList<Integer>(LightColor.keySet());
		Random random=new Random();
		
		int i=0;
		int j=0;
		while( true ){
			int index = random.nextInt(color.size());
			int key = color.get(index);
			// After size+1 draws that miss, i rises, so colors used i times become acceptable. The
			// loop ends once i reaches some stored count.
			j++;
			if( j>color.size() ){
				i++;
				j=0;
			}
			// Comparing with <= works here because the Integer is unboxed against the int i.
			if( LightColor.get(key)<=i ){
				LightColor.put(key, LightColor.get(key)+1);
				return key;
			}
		}
	}
}
