/*
 * Keeps Tickables in insertion order and ticks each with the same elapsed time.
 */
package animation;

import java.util.Iterator;
import java.util.LinkedList;

public class UpdateList implements Iterable<Tickable>{
	private LinkedList<Tickable> items;
	
	public UpdateList(){
		items = new LinkedList<Tickable>();
	}
	
	public void clear(){
		items.clear();
	}
	
	public void add(Tickable item){
		items.add(item);
	}
	
	public void remove(Tickable item){
		items.remove(item);
	}
	
	/**
	 * Adding or removing items from inside an update during this loop makes the LinkedList
	 * iterator throw ConcurrentModificationException.
	 */
	public void tickAll(int ms){	
		for(Tickable item: items){
			item.update(ms);
		}
	}

	@Override
	public Iterator<Tickable> iterator() {
		return items.iterator();
	}

}
